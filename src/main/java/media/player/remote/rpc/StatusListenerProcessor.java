package media.player.remote.rpc;

public class StatusListenerProcessor <I extends StatusListener> implements y.a.a.h {
    public StatusListener listener;
    
    public StatusListenerProcessor(final StatusListener listener) {
        this.listener = listener;
    }
    
    @Override
    public boolean a(final y.a.a.l.i iprot, final y.a.a.l.i oprot) {
        boolean b = true;
        final y.a.a.l.h message = iprot.o();
        // Taken before the try so the error reply can echo the caller's sequence number.
        final int seqId = message.c;
        try {
            // A successful call writes nothing to oprot, so no reply is sent.
            if (message.a.equals("onStatusChanged")) {
                final DeviceState deviceState = new DeviceState();
                deviceState.read(iprot);
                iprot.p();
                this.listener.onStatusChanged(deviceState.deviceUuid, deviceState.status, deviceState.position);
            }
            else {
                // Skip the unknown call's arguments first, then answer with error code 1.
                y.a.a.l.l.a(iprot, (byte)12, Integer.MAX_VALUE);
                iprot.p();
                final y.a.a.c ex = new y.a.a.c(1, "Invalid method name: '" + message.a + "'");
                oprot.a(new y.a.a.l.h(message.a, (byte)3, message.c));
                ex.a(oprot);
                oprot.z();
                oprot.a_5.b();
            }
        }
        catch (y.a.a.l.j e) {
            iprot.p();
            // A failure while reading or inside the listener is answered with code 7. Only this
            // path returns false.
            final y.a.a.c ex2 = new y.a.a.c(7, e.getMessage());
            oprot.a(new y.a.a.l.h(message.a, (byte)3, seqId));
            ex2.a(oprot);
            oprot.z();
            oprot.a_5.b();
            b = false;
        }
        return b;
    }
}
