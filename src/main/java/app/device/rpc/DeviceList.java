/*
 * Wraps a list of Device records and decodes it from a Thrift protocol. read accepts field 1 only
 * as a list (type 15). It sizes an ArrayList from the header count and reads that many Device
 * structs in order, each through Device.read, before calling readListEnd. Other fields are
 * skipped, leaving devices null when field 1 never arrives.
 */
package app.device.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class DeviceList implements Serializable
{

    public List<Device> devices;

    public DeviceList()
    {
    }

    public DeviceList(
        List<Device> devices)
    {
        this();
        this.devices = devices;
    }

    public static final TField devicesField = new TField("devices", (byte)15, (short)1);

    public void read(TProtocol iprot) throws org.apache.thrift.TException
    {
        TField __field;
        iprot.readStructBegin();
        while (true)
        {
            __field = iprot.readFieldBegin();
            if (__field.type == 0) {
                break;
            }
            switch (__field.id)
            {
            case 1:
                if (__field.type == 15)
                {
                    TList _list28 = iprot.readListBegin();
                    // The capacity comes straight from the list header. With a size of 0 the loop
                    // does not run and devices becomes an empty list, not null.
                    devices = new ArrayList<Device>(_list28.size);
                    for (int _i29 = 0; _i29 < _list28.size; ++_i29)
                    {
                        Device _elem30;
                        _elem30 = new Device();
                        _elem30.read(iprot);
                        devices.add(_elem30);
                    }
                    iprot.readListEnd();
                } else {
                    TProtocolUtil.skip(iprot, __field.type, 2147483647);
                }
                break;
			default:
                    TProtocolUtil.skip(iprot, __field.type, 2147483647);
                break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
}
