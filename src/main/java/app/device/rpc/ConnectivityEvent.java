package app.device.rpc;

import media.common.thrift.util.StructHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

/**
 * The registrar's listener service: a registered callback hears of services added and removed on
 * other devices and of finished discovery and search. Every call is one-way (no reply).
 */
public class ConnectivityEvent {

    public interface ListenerCallback {
        void onServiceAdded(Device device, ServiceDescription description, String explorerId) throws TException;

        void onServiceRemoved(Device device, ServiceDescription description, String explorerId) throws TException;

        void onDiscoveryComplete(String explorerId) throws TException;

        void onSearchComplete(String explorerId) throws TException;
    }

    public static final TField DEVICE_FIELD_DESC = new TField("device", (byte) 12, (short) 1);
    public static final TField DESCRIPTION_FIELD_DESC = new TField("description", (byte) 12, (short) 2);
    public static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", (byte) 11, (short) 3);

    /** The arguments of every call; the completion calls carry only explorerId. */
    public static class Args {
        public Device device;
        public ServiceDescription description;
        public String explorerId;

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                if (field.id == 1 && field.type == 12) {
                    this.device = new Device();
                    this.device.read(iprot);
                } else if (field.id == 2 && field.type == 12) {
                    this.description = new ServiceDescription();
                    this.description.read(iprot);
                } else if (field.id == 3 && field.type == 11) {
                    this.explorerId = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(String name, TProtocol oprot) throws TException {
            StructHelper.writeStructBegin(name + "_args", oprot);
            if (this.device != null) {
                oprot.writeFieldBegin(DEVICE_FIELD_DESC);
                this.device.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.description != null) {
                oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
                this.description.write(oprot);
                oprot.writeFieldEnd();
            }
            ChannelInfo.writeString(oprot, EXPLORER_ID_FIELD_DESC, this.explorerId);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    public static class Client extends org.apache.thrift.TServiceClient implements ListenerCallback {

        public static class Factory implements org.apache.thrift.TServiceClientFactory<Client> {
            @Override
            public Client getClient(TProtocol prot) {
                return new Client(prot, prot);
            }

            @Override
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        private void send(String name, Device device, ServiceDescription description, String explorerId) throws TException {
            Args args = new Args();
            args.device = device;
            args.description = description;
            args.explorerId = explorerId;
            oprot_.writeMessageBegin(new TMessage(name, (byte) 4, ++seqid_));
            args.write(name, oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
        }

        @Override
        public void onServiceAdded(Device device, ServiceDescription description, String explorerId) throws TException {
            send("serviceAdded", device, description, explorerId);
        }

        @Override
        public void onServiceRemoved(Device device, ServiceDescription description, String explorerId) throws TException {
            send("serviceRemoved", device, description, explorerId);
        }

        @Override
        public void onDiscoveryComplete(String explorerId) throws TException {
            send("discoveryComplete", null, null, explorerId);
        }

        @Override
        public void onSearchComplete(String explorerId) throws TException {
            send("searchComplete", null, null, explorerId);
        }
    }

    /** Reads one call and hands it to the listener; an unknown name is answered with error 1. */
    public static class RegistrarProcessor<I extends ListenerCallback> implements org.apache.thrift.TProcessor {
        public final I listener;

        public RegistrarProcessor(I listener) {
            this.listener = listener;
        }

        @Override
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            TMessage message = iprot.readMessageBegin();
            Args args = new Args();
            switch (message.name) {
                case "serviceAdded":
                    args.read(iprot);
                    iprot.readMessageEnd();
                    this.listener.onServiceAdded(args.device, args.description, args.explorerId);
                    return true;
                case "serviceRemoved":
                    args.read(iprot);
                    iprot.readMessageEnd();
                    this.listener.onServiceRemoved(args.device, args.description, args.explorerId);
                    return true;
                case "discoveryComplete":
                    args.read(iprot);
                    iprot.readMessageEnd();
                    this.listener.onDiscoveryComplete(args.explorerId);
                    return true;
                case "searchComplete":
                    args.read(iprot);
                    iprot.readMessageEnd();
                    this.listener.onSearchComplete(args.explorerId);
                    return true;
                default:
                    TProtocolUtil.skip(iprot, (byte) 12, Integer.MAX_VALUE);
                    iprot.readMessageEnd();
                    org.apache.thrift.TApplicationException ex = new org.apache.thrift.TApplicationException(1, "Invalid method name: '" + message.name + "'");
                    oprot.writeMessageBegin(new TMessage(message.name, (byte) 3, message.seqid));
                    ex.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
            }
        }
    }
}
