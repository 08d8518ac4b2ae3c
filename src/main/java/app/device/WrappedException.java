package app.device;

import y.a.a.g;

/**
 * Lets any Throwable be thrown wherever a g is expected.
 */
public class WrappedException extends g {
  public WrappedException(Throwable t) {
    super(t);
  }
}
