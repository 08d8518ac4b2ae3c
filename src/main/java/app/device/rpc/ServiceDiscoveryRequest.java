/*
 * Holds a service discovery request (a remote device, its service descriptions and an explorer id)
 * and decodes it from a Thrift protocol. read walks the fields of one struct by id and checks each
 * wire type against the type in the static TField descriptors. It then fills the matching public
 * field. Anything with an unknown id or an unexpected type is skipped, so extra or mistyped fields
 * do not stop decoding.
 */
package app.device.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class ServiceDiscoveryRequest implements Serializable {
    /**
     * Wire descriptors: id 1 is a struct (type 12), id 2 a list (15) and id 3 a string (11), the
     * same codes read checks against.
     */
    public static final TField remoteDeviceField;
    public static final TField serviceDescriptionsField;
    public static final TField explorerIdField;
    public Device remoteDevice;
    public List<ServiceDescription> serviceDescriptions;
    public String explorerId;

    /**
     * Loops until a field of type 0, the stop marker, arrives. Fields absent from the wire keep
     * their current values, which are null on a fresh instance, and a repeated id overwrites the
     * earlier value.
     */
    public void read(final TProtocol iprot) throws org.apache.thrift.TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type != 0) {
                fieldSwitch : switch (field.id) {
                    case 1 : {
                        if (field.type != 12) {
                            // A field with the right id but the wrong type is skipped whole rather
                            // than misread.
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            break fieldSwitch;
                        }
                        this.remoteDevice = new Device();
                        this.remoteDevice.read(iprot);
                        break fieldSwitch;
                    }
                    case 2 : {
                        if (field.type != 15) {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            break fieldSwitch;
                        }
                        TList _list0 = iprot.readListBegin();
                        // Sized from the list header, so a list of size 0 leaves an empty,
                        // non-null list. Each element is read as a nested ServiceDescription
                        // struct.
                        this.serviceDescriptions = new ArrayList<>(_list0.size);
                        for (int _i1 = 0; _i1 < _list0.size; ++_i1) {
                            ServiceDescription _elem2 = new ServiceDescription();
                            _elem2.read(iprot);
                            this.serviceDescriptions.add(_elem2);
                        }
                        iprot.readListEnd();
                        break fieldSwitch;
                    }
                    case 3 : {
                        if (field.type != 11) {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            break fieldSwitch;
                        }
                        this.explorerId = iprot.readString();
                        break fieldSwitch;
                    }
                    default : {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                }
                // Runs after every non-stop field, including skipped ones, so each readFieldBegin
                // stays paired with a readFieldEnd.
                iprot.readFieldEnd();
            } else {
                break;
            }
        }
        iprot.readStructEnd();
    }

    static {
        remoteDeviceField = new TField("remoteDevice", (byte) 12, (short) 1);
        serviceDescriptionsField = new TField("serviceDescriptions", (byte) 15, (short) 2);
        explorerIdField = new TField("explorerId", (byte) 11, (short) 3);
    }

    public ServiceDiscoveryRequest() {
    }

    /**
     * Stores the references as given; the list is not copied.
     */
    public ServiceDiscoveryRequest(
            final Device device, 
            final List<ServiceDescription> serviceDescriptions, 
            final String explorerId) {
        this.remoteDevice = device;
        this.serviceDescriptions = serviceDescriptions;
        this.explorerId = explorerId;
    }
}
