/*
 * Thrift exception that carries a text message and no cause.
 */
package app.device;

import org.apache.thrift.TException;

public class TextException extends TException {
  public TextException(String msg) {
    super(msg);
  }
}
