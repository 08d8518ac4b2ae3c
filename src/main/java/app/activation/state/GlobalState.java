/*
 * Process-wide mutable statics: a token starting empty and a retry counter starting at zero.
 */
package app.activation.state;

public class GlobalState {
    public static String token = "";

    public static int retryCount = 0; 
}
