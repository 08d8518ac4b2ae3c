/*
 * Declares the grant check, an empty credentials type and the possible outcomes of an
 * authorization attempt.
 */
package app.device;

public interface Authorization {
  
  public static class Credentials {
  }

  public boolean isGranted();

  public static enum AuthStatus {
    SUCCESS,
    USER_REJECTED,
    REQUEST_TIMEOUT,
    NOT_AUTHORIZED,
    NO_AUTHORIZATION_RECORD,
    INVALID_AUTHORIZATION_RECORD,
    INVALID_NONCE,
    UNKNOWN_FAILURE,
    UNKNOWN_DEVICE;
  }
}
