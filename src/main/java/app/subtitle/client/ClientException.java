package app.subtitle.client;

public class ClientException extends Exception {
  
  /**
   * Creates a <code>ClientException</code> with the specified detail message and
   * cause.
   * 
   * @param message the detail message
   * @param cause the underlying cause
   */
  public ClientException(String message, Throwable cause) {
    super(message, cause);
  }
}
