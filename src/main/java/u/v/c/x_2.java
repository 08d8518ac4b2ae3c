package u.v.c;

import java.io.Serializable;

/**
 * Mutable holder for a single value.
 */
public final class x_2<T> implements Serializable {
  /**
   * Public and unset until assigned; toString prints "null" while the value is null.
   */
  public T a;

  @Override public String toString() {
    return String.valueOf(a);
  }
}
