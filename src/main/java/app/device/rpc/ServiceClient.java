/*
 * Client side of FilterService over a pair of Thrift protocols. Each call opens a CALL message
 * (type 1) named after the method, with sequenceId raised by one, writes its argument struct field
 * by field and flushes the output transport. Only refresh then reads a reply, checks its sequence
 * id and decodes a boolean result; removeServiceFilter and addServiceFilter return right after the
 * flush without reading anything. Because refresh matches its reply against the latest sequenceId,
 * a refresh must read its reply before another call on the same instance writes.
 */
package app.device.rpc;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;

public class ServiceClient extends org.apache.thrift.TServiceClient implements FilterService {
    /**
     * Counter shared by all three calls; it is pre-incremented, so the first message carries 1,
     * and refresh reads it to match the reply.
     */
    public int sequenceId;

    /**
     * These copies are kept alongside the ones passed to the superclass, and all methods below use
     * them.
     */
    public TProtocol inputProtocol;
    public TProtocol outputProtocol;

    public ServiceClient(TProtocol inputProtocol, TProtocol outputProtocol) {
        super(inputProtocol, outputProtocol);
this.inputProtocol = inputProtocol;
        this.outputProtocol = outputProtocol;
    }

    @Override
    public boolean refresh(Map<String, String> filter, CallbackData callback) {
        try {
            // The whole exchange sits inside the try, so any failure, including a checked
            // TException, escapes unchanged through sneakyThrow even though refresh declares none.
            this.outputProtocol.writeMessageBegin(new TMessage("refresh", (byte) 1, ++this.sequenceId));
            UserListenerArgs args = new UserListenerArgs(filter, callback);
            TProtocol oprot = this.outputProtocol;
            media.common.thrift.util.StructHelper.writeStructBegin("refresh_args", oprot);
            if (args.filter != null) {
                oprot.writeFieldBegin(UserListenerArgs.filterField);
                // The map header gives string key and value types (11) and the entry count, and
                // then each entry is a key string followed by its value string; e.g. {a=1} writes
                // size 1, then "a", then "1".
                oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, args.filter.size()));
                Iterator it = args.filter.entrySet().iterator();
                while (it.hasNext()) {
                    Entry entry = (Entry) it.next();
                    oprot.writeString((String) entry.getKey());
                    oprot.writeString((String) entry.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            if (args.callback != null) {
                oprot.writeFieldBegin(UserListenerArgs.callbackField);
                args.callback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
            this.outputProtocol.writeMessageEnd();
            this.outputProtocol.getTransport().flush();
            TMessage msg = this.inputProtocol.readMessageBegin();
            // Type 3 is an exception reply, handled after this block; any other reply must carry
            // the sequence id just sent, otherwise the call fails with BAD_SEQUENCE_ID (4).
            if (msg.type != 3) {
                if (msg.seqid != this.sequenceId) {
                    throw new TApplicationException(4, "refresh failed: out of sequence response");
                }
                BooleanResult result = new BooleanResult();
                TProtocol iprot = this.inputProtocol;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == 0) {
                        // The stop marker ends the result struct; here the loop breaks and
                        // readStructEnd follows it.
                        break;
                    }
                    switch (field.id) {
                        case 0:
                            if (field.type != 2) {
                                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                break;
                            } else {
                                result.success = iprot.readBool();
                                result.successSet[0] = true;
                                break;
                            }
                        default:
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            break;
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                this.inputProtocol.readMessageEnd();
                // A reply without a bool in field 0 counts as a missing result (5), e.g. one whose
                // field 0 arrived with another type and was skipped.
                if (result.successSet[0]) {
                    return result.success;
                }
                throw new TApplicationException(5, "refresh failed: unknown result");
            }
            // The server's exception is decoded and the message is finished before throwing, so
            // the input is left at the start of the next message.
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void removeServiceFilter(Map<String, String> filter, CallbackData callback) throws org.apache.thrift.TException {
        // Shares the counter with refresh but reads no reply, so the call returns as soon as the
        // flush completes.
        this.outputProtocol.writeMessageBegin(new TMessage("removeServiceFilter", (byte) 1, ++this.sequenceId));
        FilterSubscription args = new FilterSubscription(filter, callback);
        TProtocol oprot = this.outputProtocol;
        media.common.thrift.util.StructHelper.writeStructBegin("removeServiceFilter_args", oprot);
        if (args.filter != null) {
            oprot.writeFieldBegin(FilterSubscription.FILTER_FIELD);
            oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, args.filter.size()));
            Iterator it = args.filter.entrySet().iterator();
            while (it.hasNext()) {
                Entry entry = (Entry) it.next();
                oprot.writeString((String) entry.getKey());
                oprot.writeString((String) entry.getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        if (args.callback != null) {
            oprot.writeFieldBegin(FilterSubscription.CALLBACK_FIELD);
            args.callback.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    @Override
    public void addServiceFilter(Map<String, String> filter, CallbackData callback) throws org.apache.thrift.TException {
        this.outputProtocol.writeMessageBegin(new TMessage("addServiceFilter", (byte) 1, ++this.sequenceId));
        FilterSubscription args = new FilterSubscription(filter, callback);
        TProtocol oprot = this.outputProtocol;
        media.common.thrift.util.StructHelper.writeStructBegin("addServiceFilter_args", oprot);
        if (args.filter != null) {
            oprot.writeFieldBegin(FilterSubscription.FILTER_FIELD);
            oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, args.filter.size()));
            Iterator it = args.filter.entrySet().iterator();
            while (it.hasNext()) {
                Entry entry = (Entry) it.next();
                oprot.writeString((String) entry.getKey());
                oprot.writeString((String) entry.getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        if (args.callback != null) {
            oprot.writeFieldBegin(FilterSubscription.CALLBACK_FIELD);
            args.callback.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable object is thrown as it is.
        throw (T) thrown;
    }

    public static class ClientFactory implements TServiceClientFactory {
        /**
         * Uses separate protocols for input and output.
         */
        @Override
        public org.apache.thrift.TServiceClient getClient(org.apache.thrift.protocol.TProtocol iprot, org.apache.thrift.protocol.TProtocol oprot) {
        return new ServiceClient(iprot, oprot);
    }

    /**
     * One protocol serves for both reading and writing.
     */
    @Override
    public org.apache.thrift.TServiceClient getClient(TProtocol p) {
            return new ServiceClient(p, p);
        }
    }
}
