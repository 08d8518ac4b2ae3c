package app.device;

import y.a.a.n.c;
import y.a.a.n.e_2;
import y.a.a.n.f;

/**
 * Each accepted transport is opened at once, so any client Device is read before it is returned.
 */
public class ServerTransport extends DelegatingChannel {
  public ServerTransport(c channel) {
    super(channel);
  }

  @Override
  public e_2 b() throws f {
    BridgeTransport transport = new BridgeTransport( this.channel.a() );
    transport.i();
    return transport;
  }
}
