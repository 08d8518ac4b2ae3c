/*
 * Serialises a device list as a reply struct, putting devices under the wire field named success,
 * id 0, as a list of structs.
 */
package app.device.rpc;

import media.common.thrift.util.StructHelper;
import java.io.Serializable;
import java.util.List;

@SuppressWarnings("all") public final class GetKnownDevicesResult implements Serializable {
  public List<Device> devices;

  public static final org.apache.thrift.protocol.TField successField = new org.apache.thrift.protocol.TField("success", (byte)15, (short)0);

  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException{
    StructHelper.writeStructBegin("getKnownDevices_result", oprot);
    // A null devices list yields an empty struct. A null element inside the list throws
    // NullPointerException from device.write.
    if (this.devices != null) {
      oprot.writeFieldBegin(successField);
      oprot.writeListBegin(new org.apache.thrift.protocol.TList((byte)12, devices.size()));
      for (Device device : devices) {
        device.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
