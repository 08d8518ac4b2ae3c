package app.device.rpc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Argument struct holding a string map and a callback. Fields absent from the input stay null, and
 * a field arriving with an unexpected type is not stored.
 */
@SuppressWarnings("all") public final class UserListenerArgs implements Serializable {
  public Map<String,String> filter;
  public CallbackData callback;

  public static final y.a.a.l.d filterField = new y.a.a.l.d("filter", (byte)13, (short)1);
  public static final y.a.a.l.d callbackField = new y.a.a.l.d("callback", (byte)12, (short)2);

  public void read(y.a.a.l.i iprot)  {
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
          if (curField.a == 13) {
            y.a.a.l.g curMap = iprot.m();
            // Sizing at twice the entry count avoids resizing while filling: 6 entries give an
            // initial capacity of 12, a table of 16 and a threshold of 12. A negative count makes
            // the HashMap constructor throw IllegalArgumentException.
            this.filter = new HashMap<String,String>(2*curMap.c);
            for (int i = 0; i < curMap.c; ++i)
            {
              String key;
              String val;
              key = iprot.s();
              val = iprot.s();
              // A repeated key keeps the last value read.
              this.filter.put(key, val);
            }
            iprot.n();
          } else { 
            y.a.a.l.l.a(iprot, curField.a, Integer.MAX_VALUE);
          }
          break;
        case 2:
          if (curField.a == 12) {
            this.callback = new CallbackData();
            this.callback.read(iprot);
          } else { 
            y.a.a.l.l.a(iprot, curField.a, Integer.MAX_VALUE);
          }
          break;
        // Unknown field ids go to the same call as mistyped ones and are not stored.
        default:
            y.a.a.l.l.a(iprot, curField.a, Integer.MAX_VALUE);
          break;
      }
      iprot.g();
    }
    iprot.u();
  }

  public UserListenerArgs() {
  }

  public UserListenerArgs(
      Map<String,String> filter,
      CallbackData callback) {
    this();
    this.filter = filter;
    this.callback = callback;
  }

}
