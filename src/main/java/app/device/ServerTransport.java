/*
 * Wraps a listening channel so that each accepted client comes back as a server-side
 * BridgeTransport, opened so that the optional Device is read before return.
 */
package app.device;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class ServerTransport extends DelegatingChannel {
  public ServerTransport(TServerTransport channel) {
    super(channel);
  }

  @Override
  public TTransport acceptImpl() throws TTransportException {
    TTransport client = this.channel.accept();
    BridgeTransport transport = new BridgeTransport( client );
    try {
      transport.open();
    } catch (TTransportException e) {
      // A failed handshake read closes the raw client before the error is rethrown, so the
      // accepted connection is not left open.
      client.close();
      throw e;
    }
    return transport;
  }
}
