package app.device.rpc;

import java.io.Serializable;

/**
 * Argument struct holding one DescriptionFilter under field id 1. If no such field of type 12
 * arrives, filter stays null after read.
 */
@SuppressWarnings("all") public final class FilterArgs implements Serializable {
  public DescriptionFilter filter;

  public static final y.a.a.l.d filterField = new y.a.a.l.d("filter", (byte)12, (short)1);

  public void read(y.a.a.l.i iprot) throws y.a.a.l.j {
    iprot.t();
    while (true)
    {
      y.a.a.l.d curField = iprot.f();
      if (curField.a == 0) {
        break;
      }
      switch (curField.b)
      {
        case 1:
          if (curField.a == 12) {
            // Each occurrence creates a fresh filter, so a repeated field id 1 leaves only the
            // last one.
            this.filter = new DescriptionFilter();
            this.filter.read(iprot);
          } else { 
            y.a.a.l.l.a(iprot, curField.a, Integer.MAX_VALUE);
          }
          break;
        default:
            y.a.a.l.l.a(iprot, curField.a, Integer.MAX_VALUE);
          break;
      }
      iprot.g();
    }
    iprot.u();
  }

  public FilterArgs() {
  }

  public FilterArgs(
      DescriptionFilter filter) {
    this();
    this.filter = filter;
  }

}
