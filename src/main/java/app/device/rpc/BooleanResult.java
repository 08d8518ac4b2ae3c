/*
 * Holds one boolean reply value, sent as wire field id 0 of type 2 (boolean), next to a
 * one-element boolean array.
 */
package app.device.rpc;

import java.io.Serializable;

@SuppressWarnings("all") public final class BooleanResult implements Serializable {
  public boolean success;

  public static final org.apache.thrift.protocol.TField successField = new org.apache.thrift.protocol.TField("success", (byte)2, (short)0);

  public boolean[] successSet = new boolean[1];

}
