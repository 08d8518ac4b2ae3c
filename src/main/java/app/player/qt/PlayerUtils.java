package app.player.qt;

import media.metadata.MediaTrackInfo;

/**
 * The track-info helpers return null and the listener helpers register nothing, so callers must
 * handle a null MediaTrackInfo.
 */
public final class PlayerUtils {

    public static MediaTrackInfo getVideoInfo(BufferingSource $this$videoInfo) {
        return null;
    }

    public static void addErrorListener(BufferingSource $this$addErrorListener, BufferingSource.CacheFactory listener) {
    }

    public static void addInfoListener(BufferingSource $this$addInfoListener, BufferingSource.MetadataListener listener) {
    }

    public static MediaTrackInfo getLastVideoInfo(BufferingSource $this$lastVideoInfo) {
        return null;
    }

    public static boolean isPlaying(BufferingSource $this$isPlaying) {
        return $this$isPlaying.isPlaying();
    }

}
