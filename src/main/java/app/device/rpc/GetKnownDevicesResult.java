package app.device.rpc;

import e.f.b.a.StringFormatter;
import java.io.Serializable;
import java.util.List;

/**
 * The devices list is written under the wire name "success" with id 0. A null list writes no
 * field, and an empty one writes a count of zero.
 */
@SuppressWarnings("all") public final class GetKnownDevicesResult implements Serializable {
  public List<Device> devices;

  public static final y.a.a.l.d successField = new y.a.a.l.d("success", (byte)15, (short)0);

  public void write(y.a.a.l.i oprot) throws y.a.a.l.j{
    StringFormatter.beginStruct("getKnownDevices_result", oprot);
    if (this.devices != null) {
      oprot.a(successField);
      oprot.a(new y.a.a.l.f((byte)12, devices.size()));
      for (Device device : devices) {
        device.write(oprot);
      }
      oprot.x();
      oprot.v();
    }
    oprot.w();
    oprot.B();
  }

}
