/*
 * Serialises a list of service descriptions as a reply struct. The list goes in field id 0 as a
 * list of structs, and each element writes itself in order.
 */
package app.device.rpc;

import media.common.thrift.util.StructHelper;
import java.io.Serializable;
import java.util.List;

@SuppressWarnings("all") public final class GetFilteredServicesResult implements Serializable {
  public List<ServiceDescription> success;

  public static final org.apache.thrift.protocol.TField successField = new org.apache.thrift.protocol.TField("success", (byte)15, (short)0);

  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException{
    StructHelper.writeStructBegin("getFilteredServices_result", oprot);
    // A null list writes no field at all, only the stop marker, while an empty list still writes
    // field 0 with a count of zero.
    if (this.success != null) {
      oprot.writeFieldBegin(successField);
      oprot.writeListBegin(new org.apache.thrift.protocol.TList((byte)12, this.success.size()));
      for (ServiceDescription desc : this.success) {
        desc.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
