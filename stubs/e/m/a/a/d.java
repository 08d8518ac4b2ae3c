/*
 * Stand-in for the APK channel library's "no signing block" error (obfuscated e.m.a.a.d), which no
 * registry serves: the APK holds no APK Signing Block to carry the channel info.
 */
package e.m.a.a;

public class d extends Exception {
    public d(String message) {
        super(message);
    }
}
