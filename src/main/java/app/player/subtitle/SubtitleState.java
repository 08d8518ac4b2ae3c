/*
 * Holds one process-wide subtitle on/off flag, off by default.
 */
package app.player.subtitle;

public class SubtitleState {
    public static boolean enabled = false;
}
