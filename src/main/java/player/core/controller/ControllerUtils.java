/*
 * isAttached answers false for any controller passed, null included, without looking at it.
 */
package player.core.controller;

public final class ControllerUtils {
    public static boolean isAttached(MediaController mediaController) {
        return false;
    }
}
