/*
 * Static event hooks that take a PlayerControl and never use it. Every void method has an empty
 * body, so calling one has no effect. The three queries return constants whatever control is
 * passed, null included: isBuffering and isReady answer true, and getRetryCount answers 0.
 */
package player.core;

import java.util.List;

import player.core.subtitle.SubtitleStyle;
import media.encrypt.EncryptInfo;

public final class PlayerEvents {

    public static void onSegmentChanged(PlayerControl control, long currentPosition, long MediaLength, long start, long end, int Index) {

    }

    public static void onSizeChanged(PlayerControl control, int width, int height) {

    }

    public static void onPlayStateChanged(PlayerControl control, boolean b, int currState) {

    }

    public static void onLoadingChanged(PlayerControl control, boolean b) {

    }

    public static void onCacheChanged(PlayerControl control, long l) {

    }

    public static void onMessage(PlayerControl control, boolean what, String msg) {

    }

    public static void onStarted(PlayerControl control) {

    }

    public static void onSelectTrack(PlayerControl control, int index) {

    }

    /**
     * Always true, so a caller that branches on it takes the buffering path every time.
     */
    public static boolean isBuffering(PlayerControl control) {
        return true;
    }

    public static void onPositionChanged(PlayerControl control, long position) {

    }

    public static void onTracksReady(PlayerControl control, List list) {

    }

    public static void onPaused(PlayerControl control) {

    }

    public static void onRangeChanged(PlayerControl control, long start, long end) {

    }

    public static void onReset(PlayerControl control) {

    }

    public static void onStopped(PlayerControl control) {

    }

    public static void onTrackTime(PlayerControl control, int index, long time) {

    }

    public static void onBufferRange(PlayerControl control, int start, int end) {

    }

    public static void onError(PlayerControl control) {

    }

    public static void onCacheDuration(PlayerControl control, long time) {

    }

    public static void onCompleted(PlayerControl control) {

    }

    /**
     * Returns 0, so anything that compares it against a retry limit sees no retries made.
     */
    public static int getRetryCount(PlayerControl control) {
        return 0;
    }

    /**
     * Always true, so no caller is held back waiting on readiness.
     */
    public static boolean isReady(PlayerControl control) {
        return true;
    }

    public static void onEncryptInfo(PlayerControl control, EncryptInfo encryptInfo) {

    }

    public static void onBufferChanged(PlayerControl control, int percentage) {

    }

    public static void onSubtitleStyle(PlayerControl control, SubtitleStyle subtitleStyle) {

    }

    public static void onUrlTime(PlayerControl control, String url, long time) {

    }
}
