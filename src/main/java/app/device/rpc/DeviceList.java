package app.device.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import y.a.a.l.d;
import y.a.a.l.f;
import y.a.a.l.i;
import y.a.a.l.l;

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

    /**
     * Type byte 15 is what read checks before reading the list.
     */
    public static final d devicesField = new d("devices", (byte)15, (short)1);

    /**
     * Absent ids leave devices null, while a zero count gives an empty list. A repeated id 1
     * replaces the whole list.
     */
    public void read(i iprot)
    {
        d __field;
        iprot.t();
        while (true)
        {
            __field = iprot.f();
            if (__field.a == 0) {
                break;
            }
            switch (__field.b)
            {
            case 1:
                if (__field.a == 15)
                {
                    f _list28 = iprot.k();
                    devices = new ArrayList<Device>(_list28.b);
                    for (int _i29 = 0; _i29 < _list28.b; ++_i29)
                    {
                        Device _elem30;
                        // Each element is a fresh Device filled by its own read, so the elements
                        // never share state.
                        _elem30 = new Device();
                        _elem30.read(iprot);
                        devices.add(_elem30);
                    }
                    iprot.l();
                } else {
                    l.a(iprot, __field.a, 2147483647);
                }
                break;
			default:
                    l.a(iprot, __field.a, 2147483647);
                break;
            }
            iprot.g();
        }
        iprot.u();
    }
}
