package app.device.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import y.a.a.l.d;
import y.a.a.l.f;
import y.a.a.l.i;
import y.a.a.l.l;

/**
 * read fills only the fields present in the stream and leaves the others untouched, so a reused
 * instance keeps its earlier values.
 */
public final class ServiceDiscoveryRequest implements Serializable {
    public static final d remoteDeviceField;
    public static final d serviceDescriptionsField;
    public static final d explorerIdField;
    public Device remoteDevice;
    public List<ServiceDescription> serviceDescriptions;
    public String explorerId;

    public void read(final i iprot) {
        iprot.t();
        while (true) {
            d field = iprot.f();
            // A field header of kind 0 ends the loop.
            if (field.a != 0) {
                // Cases key on the field id. The ids must stay in step with the descriptors below
                // (1, 2, 3).
                fieldSwitch : switch (field.b) {
                    case 1 : {
                        // If a field's kind differs from its descriptor, the field goes to l.a
                        // instead of failing the read.
                        if (field.a != 12) {
                            l.a(iprot, field.a, Integer.MAX_VALUE);
                            break fieldSwitch;
                        }
                        this.remoteDevice = new Device();
                        this.remoteDevice.a(iprot);
                        break fieldSwitch;
                    }
                    case 2 : {
                        if (field.a != 15) {
                            l.a(iprot, field.a, Integer.MAX_VALUE);
                            break fieldSwitch;
                        }
                        f _list0 = iprot.k();
                        // The list is sized from the announced count and filled with exactly that
                        // many elements. A negative count makes the ArrayList constructor throw
                        // IllegalArgumentException. A repeated field 2 replaces the earlier list.
                        this.serviceDescriptions = new ArrayList<>(_list0.b);
                        for (int _i1 = 0; _i1 < _list0.b; ++_i1) {
                            ServiceDescription _elem2 = new ServiceDescription();
                            _elem2.a(iprot);
                            this.serviceDescriptions.add(_elem2);
                        }
                        iprot.l();
                        break fieldSwitch;
                    }
                    case 3 : {
                        if (field.a != 11) {
                            l.a(iprot, field.a, Integer.MAX_VALUE);
                            break fieldSwitch;
                        }
                        this.explorerId = iprot.s();
                        break fieldSwitch;
                    }
                    // Unknown ids also go to l.a, so extra fields do not fail the read.
                    default : {
                        l.a(iprot, field.a, Integer.MAX_VALUE);
                    }
                }
                iprot.g();
            } else {
                break;
            }
        }
        iprot.u();
    }

    static {
        remoteDeviceField = new d("remoteDevice", (byte) 12, (short) 1);
        serviceDescriptionsField = new d("serviceDescriptions", (byte) 15, (short) 2);
        explorerIdField = new d("explorerId", (byte) 11, (short) 3);
    }

    public ServiceDiscoveryRequest() {
    }

    public ServiceDiscoveryRequest(
            final Device device, 
            final List<ServiceDescription> serviceDescriptions, 
            final String explorerId) {
        this.remoteDevice = device;
        this.serviceDescriptions = serviceDescriptions;
        this.explorerId = explorerId;
    }
}
