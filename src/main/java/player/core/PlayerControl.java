package player.core;

import java.util.List;

import media.metadata.TrackGroup2;
import player.core.model.MediaInfo2;
import player.core.subtitle.SubtitleCue;
import player.core.subtitle.SubtitleStyle;
import media.encrypt.EncryptInfo;

/**
 * Mirrors PlayerStateCallback, except that this interface has getState, onCurrentCore and
 * onSubtitleStyle and lacks getCurrState and onConfigurationChanged.
 */
public interface PlayerControl {

    void onProgress(int progress);

    void onSizeChanged(int width, int height);

    void onResumed();

    void onLoadingChanged(boolean b);

    void onAudioChanged(int num, int value);

    /**
     * The boolean comes first and the text second, whatever the parameter names say.
     */
    void onMessage(boolean msg, String what);

    void onBufferChanged(int percentage);

    void onSelectTrack(int index);

    void onStart();

    void onCacheDuration(long time);

    void onCacheChanged(long time);

    int getState();

    void onSeekStart();

    void onPrepared();

    void onSeekEnd();

    void onStop();

    void onUrlTime(String url, long time);

    void onRecycle();

    void onMediaInfoBufferingEnd();

    void onTracksReady(List<MediaInfo2> list);

    void onRelease();

    void onTrackSelected(int stream, int trackType);

    void onReset();

    void onSegmentChanged(long currentPosition, long MediaLength, long start, long end, int Index);

    void onCurrentCore(int code);

    void onPlayStateChanged(boolean isPlaying, int currState);

    void onRetry(int delay, int retryCount);

    void onIdle();

    void onGroupChanged(boolean enabledStatus, TrackGroup2 group, boolean showStreamBen);

    void onSubtitleCues(List<SubtitleCue> list);

    void onMute();

    void onTrackTime(int implicetTimeOut, long implicitTimeOutTotal);

    void onBufferingUpdate(int percent);

    void onEncryptInfo(EncryptInfo encryptInfo);

    void onMediaInfoBufferingStart();

    void onPause();

    void onBufferRange(int imediaTimeOut, int mediaTimeOut);

    void onRangeChanged(long currentVideoSize, long realVideoSize);

    void onPositionChanged(long position);

    boolean onErrorCode(int category, int code, String stream, int value);

    void onBitrate(long bitrate);

    boolean isPaused();

    boolean isSeeking();

    boolean isPlayingNow();

    boolean isLive();

    boolean isBufferingNow();

    void onSubtitleStyle(SubtitleStyle subtitleStyle);
}
