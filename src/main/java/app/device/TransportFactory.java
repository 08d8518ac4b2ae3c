package app.device;

import java.util.Map;

import app.device.rpc.Device;
import app.device.rpc.ServiceDescription;
import app.platform.PlatformComponent;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;

/**
 * Platform component that creates sessions, connections and requests, resolves services, builds
 * results and turns errors into text.
 */
public interface TransportFactory extends PlatformComponent {

  public Authorization.Credentials createSession(TTransport transport, Object context, String email, Map<String, String> config);

  public GetDeviceServicesBySidResult createConnection(TServerTransport addr, RemoteServicesLostArgs env, String siteCode, boolean zipped,
      boolean reverse);

  /**
   * Twelve arguments in a fixed order; proxyPort is the only int among them.
   */
  public HttpTransport createRequest(TTransport transport, String note, ServiceDescription service, Device source,
      Device dest, String method, String proxyHost, String path, int proxyPort, String useProxy,
      String authorization, String content);

  public Object resolve(ServiceDescription service);

  public Object resolveWith(Device service, ServiceDescription originRef, TTransport transport);

  public Object buildResult(Map<String, String> context);

  public String describe(Object exception);

  public void reportError(String error);

}
