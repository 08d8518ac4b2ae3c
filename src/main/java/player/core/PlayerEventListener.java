package player.core;

import java.util.List;

import media.encrypt.EncryptInfo;
import player.core.model.MediaInfo2;
import player.core.subtitle.SubtitleStyle;

/**
 * The player's host callbacks (PlayerControl, which MediaPlayerManager calls on PlayRequest's
 * callBack) plus the event hooks PlayerEventAdapter forwards to PlayerEvents.
 */
public interface PlayerEventListener extends PlayerControl {
    /** Whether the host shows its controls (MediaPlayerManager keeps playing on screen-off then). */
    boolean isControllerVisible();

    /** The audio focus change MediaPlayerManager received. */
    void focusChanged(int change);

    void onFlagChanged(boolean flag);

    void onStateCodeChanged(boolean flag, int code);

    void onSizeChanged(int width, int height);

    void onIndexChanged(int index);

    void onErrorInfo(boolean flag, String message);

    void onSeekComplete(long value);

    void onTimeUpdate(long value);

    void onDurationUpdate(long value);

    void onBufferProgress(long start, long end);

    void onNamedValue(String name, long value);

    void onStatsReport(long value, long value2, long value3, long value4, int index);

    void onTrackValue(int index, long value);

    void onSubtitleChanged(EncryptInfo encryptInfo);

    void onTrackChanged(SubtitleStyle style);

    void onSubtitleListChanged(List<MediaInfo2> list);

    void onPauseEvent();

    void onStop();

    void onResume();

    void onStart();

    void onRelease();

    void onError(int what, int extra);

    void onBufferingChanged(int what, int extra);

    void onFinished();

    void onOpen();

    boolean isReadyToPlay();

    boolean isPlaying();
}
