/*
 * Gives named constants fixed integers for the Thrift enum interface and maps exact names back to
 * those shared constants.
 */
package app.device.rpc;

import java.io.Serializable;

public class Visibility implements org.apache.thrift.TEnum, Serializable {

  public static final Visibility ALL = new Visibility(0);

  public static final Visibility HIDDEN = new Visibility(1);

  public static final Visibility LOCAL = new Visibility(2);

  public static final Visibility GUEST = new Visibility(8);

  public static final Visibility FAMILY = new Visibility(16);

  public static final Visibility ACCOUNT = new Visibility(32);

  public static final Visibility AMAZON = new Visibility(64);

  public static final Visibility APPLICATION = new Visibility(128);

  public final int value;

  public Visibility(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return this.value;
  }

  /**
   * Matches the name exactly and case-sensitively and returns the shared constant; for example,
   * "LOCAL" gives the instance with value 2. Any other text, including null or "local", yields
   * null. equals is inherited from Object, so an instance built by the public constructor with
   * value 2 is not equal to LOCAL; only their values match.
   */
  public static Visibility fromString(String name) {
    if ("ALL".equals(name)) {
      return ALL;
    } else if ("HIDDEN".equals(name)) {
      return HIDDEN;
    } else if ("LOCAL".equals(name)) {
      return LOCAL;
    } else if ("GUEST".equals(name)) {
      return GUEST;
    } else if ("FAMILY".equals(name)) {
      return FAMILY;
    } else if ("ACCOUNT".equals(name)) {
      return ACCOUNT;
    } else if ("AMAZON".equals(name)) {
      return AMAZON;
    } else if ("APPLICATION".equals(name)) {
      return APPLICATION;
    } else {
      return null;
    }
  }

}
