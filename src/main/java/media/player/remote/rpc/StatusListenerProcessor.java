/*
 * Server-side dispatcher for status notifications. process reads one message from iprot, decodes
 * onStatusChanged arguments into a DeviceState and hands them to the listener. Any other method
 * name has its argument struct skipped and is answered with an exception reply on oprot. A
 * successful notification gets no reply, matching the sending done by StatusChangedClient.
 */
package media.player.remote.rpc;

public class StatusListenerProcessor <I extends StatusListener> implements org.apache.thrift.TProcessor {
    public StatusListener listener;
    
    public StatusListenerProcessor(final StatusListener listener) {
        this.listener = listener;
    }
    
    @Override
    public boolean process(final org.apache.thrift.protocol.TProtocol iprot, final org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
        // Stays true for handled and for unknown methods; only a caught protocol error makes
        // process return false.
        boolean processed = true;
        final org.apache.thrift.protocol.TMessage message = iprot.readMessageBegin();
        final int seqId = message.seqid;
        try {
            if (message.name.equals("onStatusChanged")) {
                final DeviceState deviceState = new DeviceState();
                deviceState.read(iprot);
                // The message is closed before the listener runs, so the input is consumed before
                // any listener work starts.
                iprot.readMessageEnd();
                this.listener.onStatusChanged(deviceState.deviceUuid, deviceState.status, deviceState.position);
            }
            else {
                // Type 12 is STRUCT: the unknown call's whole argument struct is skipped so the
                // next message starts at a clean boundary.
                org.apache.thrift.protocol.TProtocolUtil.skip(iprot, (byte)12, Integer.MAX_VALUE);
                iprot.readMessageEnd();
                // Code 1 is UNKNOWN_METHOD; the reply, message type 3 (EXCEPTION), reuses the
                // incoming name and seqid so the caller can match it.
                final org.apache.thrift.TApplicationException ex = new org.apache.thrift.TApplicationException(1, "Invalid method name: '" + message.name + "'");
                oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(message.name, (byte)3, message.seqid));
                ex.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            }
        }
        catch (org.apache.thrift.protocol.TProtocolException e) {
            // Reached on a protocol error from decoding or from the listener; it replies with code
            // 7 (PROTOCOL_ERROR) and the caught message. Other TException kinds are not caught and
            // pass to the caller.
            iprot.readMessageEnd();
            final org.apache.thrift.TApplicationException ex2 = new org.apache.thrift.TApplicationException(7, e.getMessage());
            oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(message.name, (byte)3, seqId));
            ex2.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            processed = false;
        }
        return processed;
    }
}
