/*
 * Thrift exception that carries another throwable as its cause.
 */
package app.device;

import org.apache.thrift.TException;

public class WrappedException extends TException {
  public WrappedException(Throwable t) {
    super(t);
  }
}
