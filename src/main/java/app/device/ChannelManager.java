package app.device;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;

/**
 * Every channel and transport creator takes a site code and a maxServices limit.
 */
public interface ChannelManager extends ManagedService {
  
  public TServerTransport openChannel(String siteCode, int maxServices);

  public TTransport openTransport(String siteCode, int maxServices);

  public TServerTransport createChannel(String siteCode, int maxServices);

  public TTransport createTransport(String siteCode, int maxServices);
}
