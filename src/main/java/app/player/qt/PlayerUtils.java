package app.player.qt;

import media.metadata.MediaTrackInfo;

/**
 * Every helper here returns null or false and registers nothing, so callers must handle a null
 * MediaTrackInfo.
 */
public final class PlayerUtils {

    public static MediaTrackInfo getVideoInfo(BufferingSource $this$videoInfo) {
        return null;
    }

    public static void addErrorListener(BufferingSource $this$addErrorListener, BufferingSource.ErrorListener listener) {
    }

    public static void addInfoListener(BufferingSource $this$addInfoListener, BufferingSource.InfoListener listener) {
    }

    public static MediaTrackInfo getLastVideoInfo(BufferingSource $this$lastVideoInfo) {
        return null;
    }

    public static boolean isPlaying(BufferingSource $this$isPlaying) {
        return false;
    }

}
