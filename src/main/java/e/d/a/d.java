/*
 * Holds parsed animation data in public fields: layers as a list and as an id-keyed map,
 * name-keyed lookups, and a set of warnings. a() and b() derive a duration from k, l and m.
 */
package e.d.a;

import android.graphics.Rect;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.collection.LongSparseArray;
import androidx.collection.SparseArrayCompat;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class d {
  public final o_2 a = new o_2();
  public final HashSet<String> b = new HashSet<>();

  public Map<String, e.d.a.u.c> e_4;
  public Rect j;
  public float k;
  public float l;
  public float m;
  public List<e.d.a.u.l.e_2> i;
  public Map<String, g> d;
  public LongSparseArray<e.d.a.u.l.e_2> h;
  public Map<String, List<e.d.a.u.l.e_2>> c_3;
  public List<e.d.a.u.h> f;
  public SparseArrayCompat<e.d.a.u.d> g;

  public boolean n;

  public int o = 0;

  /**
   * Logs the warning through e.d.a.x.c.b and keeps it in set b, where a repeated warning is stored
   * once.
   */
  @RestrictTo(RestrictTo.Scope.LIBRARY)
  public void a(String warning) {
    e.d.a.x.c.b(warning);
    b.add(warning);
  }

  /**
   * Finds an entry by name, ignoring case and a trailing carriage return.
   */
  @Nullable
  public e.d.a.u.h b(String name) {
    int size = f.size();
    for (int i = 0; i < f.size(); i++) {
      e.d.a.u.h item = f.get(i);
      // Tries the stored name as is first, then again without one trailing \r, so "Intro\r"
      // matches "intro"; the method returns null when no entry matches.
      boolean of = item.a.equalsIgnoreCase(name);
      if (of) {
        return item;
      }
      if (item.a.endsWith("\r")) {
        of = item.a
                .substring(0, item.a.length() - 1)
                .equalsIgnoreCase(name);
        if (of) {
          return item;
        }
      }
    }
    return null;
  }

  @Override public String toString() {
    StringBuilder sb = new StringBuilder("LottieComposition:\n");
    for (e.d.a.u.l.e_2 layer : i) {
      sb.append(layer.a("\t"));
    }
    return sb.toString();
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY)
  public e.d.a.u.l.e_2 a(long id) {
    // Returns null when no layer has this id.
    return h.get(id);
  }

  /**
   * Divides the span l - k by m, scales it by 1000 and truncates it through the long cast: k=0,
   * l=90, m=30 gives 3000.
   */
  public float a() {
    return (long) ((b() / m) * 1000);
  }

  public float b() {
    return l - k;
  }

}
