/*
 * Static readiness check over a TrackInfoHelper; it returns false for every helper.
 */
package app.player.qt;

public final class PlayerStateUtils {

    public static boolean isReady(TrackInfoHelper trackHelper) {
        return false;
    }

}
