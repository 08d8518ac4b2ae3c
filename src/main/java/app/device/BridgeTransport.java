package app.device;

import app.device.rpc.Device;
import app.support.AppLog;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Before any RPC data, the client writes a flag of 1 or 0 and, after 1, its Device; the server
 * reads both when opened.
 */
public class BridgeTransport extends DelegatingTransport {
  public Device session;
  public boolean opened;
  public boolean serverSide;
  public boolean written;

  public BridgeTransport(TTransport device) {
    super(device);

    this.session = null;
    this.serverSide = true;
  }

  public BridgeTransport(TTransport transport, Device sessionToDeliver) {
    super(transport);

    this.session = sessionToDeliver;
    this.serverSide = false;
  }

  @Override
  public void open() throws TTransportException {
    // The client side opens the wrapped transport only while isOpen() reports false.
    if (!this.transport.isOpen() && !this.serverSide) {
      this.transport.open();
    }

    if (this.serverSide) {
      // opened and written make the handshake run once per transport, however often open() is called.
      if (!this.opened) {

        try {
          TBinaryProtocol protocol = new TBinaryProtocol(this.transport);
          if (protocol.readBool()) {
            // read the Device if the client wrote one
            this.session = new Device();
            this.session.read(protocol);
          }
          this.opened = true;
        } catch (TException e) {
          AppLog.error("TBridgeTransport", "Open Server Error:", e);
          throw new TTransportException("Bad read of Device", e);
        }

      }
    } else if (!this.written) {

      try {
        TBinaryProtocol protocol = new TBinaryProtocol( this.transport );
        // write whether a session follows
        protocol.writeByte( (this.session != null ? (byte)1 : (byte)0) );
        if (this.session != null) {
          // write the Device if not null
          this.session.write(protocol);
        }

        this.written = true;

      } catch (TException e) {
        AppLog.error("TBridgeTransport", "Open Client Error:", e);
        throw new TTransportException("Bad write of Device", e);
      }
    }
  }
}
