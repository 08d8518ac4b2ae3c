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

  /** Applies a client's options to a transport of this channel: a socket takes the read timeout. */
  public default void updateOptions(TTransport transport, ClientOptions options) {
    if (transport instanceof org.apache.thrift.transport.TSocket) {
      ((org.apache.thrift.transport.TSocket) transport).setTimeout(options.readTimeout);
    }
  }
}
