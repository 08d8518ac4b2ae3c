/*
 * Static controller helpers whose bodies ignore their arguments. The queries always return false,
 * and show, hide and setSize do nothing, so calls through them have no effect.
 */
package app.player.control;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ControllerHelper {

    public static boolean isEnabled(@Nullable PlayerCallback callback) {
        return false;
    }

    public static boolean isShowing(@Nullable PlayerCallback callback) {
        return false;
    }

    public static void show(@Nullable PlayerCallback callback) {
    }

    public static void hide(@Nullable PlayerCallback callback) {
    }

    public static void setSize(@NonNull PlayerCallback callback, int width, int height) {
    }
}
