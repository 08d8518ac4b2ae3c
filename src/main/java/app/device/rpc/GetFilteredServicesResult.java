package app.device.rpc;

import e.f.b.a.StringFormatter;
import java.io.Serializable;
import java.util.List;

/**
 * Reply body for getFilteredServices. A null success list writes no field at all, while an empty
 * list writes a count of zero.
 */
@SuppressWarnings("all") public final class GetFilteredServicesResult implements Serializable {
  public List<ServiceDescription> success;

  public static final y.a.a.l.d successField = new y.a.a.l.d("success", (byte)15, (short)0);

  public void write(y.a.a.l.i oprot) throws y.a.a.l.j{
    StringFormatter.beginStruct("getFilteredServices_result", oprot);
    if (this.success != null) {
      oprot.a(successField);
      // Element type 12 is the same code the client's result loops accept for struct values.
      oprot.a(new y.a.a.l.f((byte)12, this.success.size()));
      for (ServiceDescription desc : this.success) {
        desc.write(oprot);
      }
      oprot.x();
      oprot.v();
    }
    oprot.w();
    oprot.B();
  }

}
