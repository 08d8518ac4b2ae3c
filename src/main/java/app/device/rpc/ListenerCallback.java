package app.device.rpc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.common.thrift.util.StructHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

/**
 * The endpoint discovery service's listener: a client that registered a service filter hears of the
 * services that match it and of the end of a refresh. Every call is one-way (no reply).
 */
public class ListenerCallback {

    public interface Iface {
        void servicesUpdate(Map<String, String> filter, List<Callback> endpoints) throws TException;

        void refreshComplete(Map<String, String> filter) throws TException;
    }

    public static final TField FILTER_FIELD_DESC = new TField("filter", (byte) 13, (short) 1);
    public static final TField ENDPOINTS_FIELD_DESC = new TField("endpoints", (byte) 15, (short) 2);

    /** The arguments of both calls; refreshComplete carries only the filter. */
    public static class Args {
        public Map<String, String> filter;
        public List<Callback> endpoints;

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                if (field.id == 1 && field.type == 13) {
                    TMap map = iprot.readMapBegin();
                    this.filter = new HashMap<String, String>(2 * map.size);
                    for (int i = 0; i < map.size; i++) {
                        this.filter.put(iprot.readString(), iprot.readString());
                    }
                    iprot.readMapEnd();
                } else if (field.id == 2 && field.type == 15) {
                    TList list = iprot.readListBegin();
                    this.endpoints = new ArrayList<Callback>(list.size);
                    for (int i = 0; i < list.size; i++) {
                        Callback endpoint = new Callback();
                        endpoint.read(iprot);
                        this.endpoints.add(endpoint);
                    }
                    iprot.readListEnd();
                } else {
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(String name, TProtocol oprot) throws TException {
            StructHelper.writeStructBegin(name + "_args", oprot);
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, this.filter.size()));
                for (Map.Entry<String, String> entry : this.filter.entrySet()) {
                    oprot.writeString(entry.getKey());
                    oprot.writeString(entry.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            if (this.endpoints != null) {
                oprot.writeFieldBegin(ENDPOINTS_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 12, this.endpoints.size()));
                for (Callback endpoint : this.endpoints) {
                    endpoint.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    public static class Client extends org.apache.thrift.TServiceClient implements Iface {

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

        private void send(String name, Map<String, String> filter, List<Callback> endpoints) throws TException {
            Args args = new Args();
            args.filter = filter;
            args.endpoints = endpoints;
            oprot_.writeMessageBegin(new TMessage(name, (byte) 4, ++seqid_));
            args.write(name, oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
        }

        @Override
        public void servicesUpdate(Map<String, String> filter, List<Callback> endpoints) throws TException {
            send("servicesUpdate", filter, endpoints);
        }

        @Override
        public void refreshComplete(Map<String, String> filter) throws TException {
            send("refreshComplete", filter, null);
        }
    }
}
