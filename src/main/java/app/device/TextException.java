package app.device;

import y.a.a.g;

/**
 * Lets a plain message be thrown wherever a g is expected.
 */
public class TextException extends g {
  public TextException(String msg) {
    super(msg);
  }
}
