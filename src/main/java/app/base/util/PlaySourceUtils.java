package app.base.util;

/**
 * Where the player was opened from: the "from" tag that the opener hands to the player.
 */
public final class PlaySourceUtils {
    /** The tag of the home screen. */
    public static final String HOME = "home";

    private PlaySourceUtils() {
    }

    public static boolean isHomeSource(String from) {
        return HOME.equals(from);
    }

    /** Opened by the player itself (VideoPlayerPresenter.getFromTag). */
    public static boolean isPlayerSource(String from) {
        return "video_play".equals(from) || "audio_play".equals(from);
    }
}
