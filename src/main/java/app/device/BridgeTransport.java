package app.device;

import app.device.rpc.Device;
import app.support.AppLog;
import y.a.a.g;
import y.a.a.l.b;
import y.a.a.n.e_2;
import y.a.a.n.f;

/**
 * Before any RPC data, the client writes a flag of 1 or 0 and, after 1, its Device; the server
 * reads both when opened.
 */
public class BridgeTransport extends DelegatingTransport {
  public Device session;
  public boolean opened;
  public boolean serverSide;
  public boolean written;

  public BridgeTransport(e_2 device) {
    super(device);

    this.session = null;
    this.serverSide = true;
  }

  public BridgeTransport(e_2 transport, Device sessionToDeliver) {
    super(transport);

    this.session = sessionToDeliver;
    this.serverSide = false;
  }

  @Override
  public void i() throws f {
    // The client side opens the wrapped transport only while h() reports false.
    if (!this.transport.h() && !this.serverSide) {
      this.transport.i();
    }

    if (this.serverSide) {
      // opened and written make the handshake run once per transport, however often i() is called.
      if (!this.opened) {

        try {
          b protocol = new b(this.transport);
          if (protocol.c()) {
            // read the Device if the client wrote one
            this.session = new Device();
            this.session.read(protocol);
          }
          this.opened = true;
        } catch (g e) {
          AppLog.error("TBridgeTransport", "Open Server Error:", e);
          throw new f("Bad read of Device", e);
        }

      }
    } else if (!this.written) {

      try {
        b protocol = new b( this.transport );
        // write whether a session follows
        protocol.a( (this.session != null ? (byte)1 : (byte)0) );
        if (this.session != null) {
          // write the Device if not null
          this.session.write(protocol);
        }

        this.written = true;

      } catch (g e) {
        AppLog.error("TBridgeTransport", "Open Client Error:", e);
        throw new f("Bad write of Device", e);
      }
    }
  }
}
