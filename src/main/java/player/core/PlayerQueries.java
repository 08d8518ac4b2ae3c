/*
 * Fixed answers for the queries BasePlayer forwards, whatever player is passed. The boolean checks
 * return false, the track and surface lookups return null, and onDestroy and onResume do nothing.
 */
package player.core;

import media.metadata.MediaTrackInfo;
import media.metadata.TrackGroup2;

public final class PlayerQueries {
    public static boolean isPlayingUrl(VideoPlayer player, String url) {
        return false;
    }

    public static boolean isCachedUrl(VideoPlayer videoPlayer, String str) {
        return false;
    }

    /**
     * Null is the only result, so callers must handle it.
     */
    public static TrackGroup2 getSurfaceInfo(VideoPlayer videoPlayer) {
        return null;
    }

    public static MediaTrackInfo getTrackInfo(VideoPlayer videoPlayer) {
        return null;
    }

    public static MediaTrackInfo getSubtitleInfo(VideoPlayer videoPlayer) {
        return null;
    }

    public static boolean isSeekable(VideoPlayer videoPlayer) {
        return false;
    }

    public static void onDestroy(VideoPlayer videoPlayer) {
    }

    public static void onResume(VideoPlayer videoPlayer) {
    }
}
