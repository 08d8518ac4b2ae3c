/*
 * Declares what a player engine reports to its host core, and the few things it asks back. Most
 * methods are one-way notifications with no result. The exceptions are canAutoPlay, getCurrState,
 * isQtEnabled, isExoSoftInstall, isApolloInstall, onBackPressed, onConfigChanged and onError,
 * which hand a value back to the engine.
 */
package player.core;

import android.content.res.Configuration;

import java.util.List;

import media.metadata.TrackGroup2;
import player.core.model.MediaInfo2;
import player.core.subtitle.SubtitleCue;
import media.encrypt.EncryptInfo;

/**
 * What a player engine reports to the MediaPlayerCore that hosts it.
 */
public interface PlayerStateCallback {

    void onInfo(int what);

    void onSizeChanged(int width, int height);

    void onDroppedFrames(int count, long elapsed);

    void onPositionChanged(long position);

    void onLoadProgress(long first, long second);

    void onLoadStatistics(long first, long second, long third, long fourth, int count);

    void onViewportChanged(int width, int height);

    void onEncryptInfo(EncryptInfo encryptInfo);

    void onEvent(String name, long value);

    /**
     * Each MediaInfo2 entry carries a track count, arrays of start and end times, and a live flag.
     */
    void onTracksReady(List<MediaInfo2> list);

    void onVisibilityChanged(boolean visible);

    void onNetworkChanged(boolean connected, int error);

    void onGroupChanged(boolean enabledStatus, TrackGroup2 group, boolean showStreamBen);

    void onTransferStart(boolean network, String url);

    boolean onConfigChanged(Configuration configuration);

    void onSeekRange(int minPos, int maxPos);

    void onTimeChanged(long time);

    boolean canAutoPlay();

    void onStop();

    void onDurationChanged(long duration);

    void onRestart();

    void onFinish();

    void onReady();

    int getCurrState();

    void onStart();

    void onResumed();

    void onSeekStart();

    void onSeekEnd();

    void onWebViewPause();

    /**
     * Cues come as a list of SubtitleCue, the same type that PlayerControl.onSubtitleCues passes
     * on.
     */
    void onSubtitleCues(List<SubtitleCue> list);

    void onPause();

    void onTimeUpdate(long time);

    void onBitrate(long bitrate);

    void onMediaInfoBufferingStart();

    void onMediaInfoBufferingEnd();

    /**
     * seekWhenPrepared is the position a seek made before preparation asked for, else 0.
     */
    void onPrepared(int seekWhenPrepared);

    void onCompletion();

    /**
     * Same shape as PlayerControl.onError: what, extra, a message and an int code, answered with a
     * boolean.
     */
    boolean onError(int what, int extra, String message, int code);

    /**
     * Whether the media is local, as PlayerStrategy.createMediaPlayer takes it.
     */
    boolean isQtEnabled();

    boolean isExoSoftInstall();

    boolean isApolloInstall();

    boolean onBackPressed();

    void onPlayerCreated(int playerType);

    void onPrepareStarted();

    void onVideoSizeChanged(int width, int height);

    void onSurfaceCreated();

    void onSurfaceChanged();

    void onVideoRenderedFirstFrame();

    void onAudioRenderedFirstFrame();

    void onVM3U8Info(int what, int extra);

    void onBufferingUpdate(int percent);

    void onAudioSessionId(int sessionId);
}
