/*
 * Defines a platform component that builds the pieces of a device connection. It creates a
 * credentials session from a transport and a config map, a DelegateTransport over a server channel
 * and an HttpTransport request. It also resolves service descriptions into objects, builds results
 * from context maps and turns exceptions and errors into text.
 */
package app.device;

import app.service.core.transport.DelegateTransport;
import java.util.Map;

import app.device.rpc.Device;
import app.device.rpc.ServiceDescription;
import app.platform.PlatformComponent;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;

public interface TransportFactory extends PlatformComponent {

  public Authorization.Credentials createSession(TTransport transport, Object context, String email, Map<String, String> config);

  public DelegateTransport createConnection(TServerTransport addr, Object env, String siteCode, boolean zipped,
      boolean reverse);

  /**
   * Twelve arguments in a fixed order, those of an HttpTransport: the read timeout is the only int.
   */
  public HttpTransport createRequest(TTransport transport, String associatedId, ServiceDescription service, Device sourceDevice,
      Device remoteDevice, String channel, String connectionId, String path, int readTimeout, String label,
      String deviceName, boolean remote);

  public Object resolve(ServiceDescription service);

  /**
   * Unlike resolve, this also takes a device and a transport alongside the originating
   * description.
   */
  public Object resolveWith(Device service, ServiceDescription originRef, TTransport transport);

  public Object buildResult(Map<String, String> context);

  public String describe(Object exception);

  public void reportError(String error);

}
