package app.device;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Each accepted transport is opened at once, so any client Device is read before it is returned.
 */
public class ServerTransport extends DelegatingChannel {
  public ServerTransport(TServerTransport channel) {
    super(channel);
  }

  @Override
  public TTransport acceptImpl() throws TTransportException {
    BridgeTransport transport = new BridgeTransport( this.channel.accept() );
    transport.open();
    return transport;
  }
}
