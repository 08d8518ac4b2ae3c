package app.device.rpc;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

/** The arguments of remoteServicesFound and remoteServicesLost. */
public class RemoteServicesFoundArgs {
    public static final TField remoteField = new TField("remote", (byte) 12, (short) 1);
    public static final TField descsField = new TField("descs", (byte) 15, (short) 2);
    public static final TField filterField = new TField("filter", (byte) 11, (short) 3);

    public Device remote;
    public List<ServiceDescription> descs;
    public String filter;

    public RemoteServicesFoundArgs() {
    }

    public RemoteServicesFoundArgs(Device remote, List<ServiceDescription> descs, String filter) {
        this.remote = remote;
        this.descs = descs;
        this.filter = filter;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 12) {
                this.remote = new Device();
                this.remote.read(iprot);
            } else if (field.id == 2 && field.type == 15) {
                TList list = iprot.readListBegin();
                this.descs = new ArrayList<ServiceDescription>(list.size);
                for (int i = 0; i < list.size; i++) {
                    ServiceDescription element = new ServiceDescription();
                    element.read(iprot);
                    this.descs.add(element);
                }
                iprot.readListEnd();
            } else if (field.id == 3 && field.type == 11) {
                this.filter = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
}
