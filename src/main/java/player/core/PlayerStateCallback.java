package player.core;

import android.content.res.Configuration;

import java.util.List;

import media.metadata.TrackGroup2;
import player.core.model.MediaInfo2;
import app.media.video.player.core.subtitle.SubtitleCue;
import app.media.video.player.crypto.EncryptInfo;

/**
 * Matches PlayerControl, except that it adds onConfigurationChanged and getCurrState.
 */
public interface PlayerStateCallback {

    void onProgress(int progress);

    void onSizeChanged(int width, int height);

    void onTrackTime(int implicetTimeOut, long implicitTimeOutTotal);

    void onPositionChanged(long position);

    void onRangeChanged(long currentVideoSize, long realVideoSize);

    void onSegmentChanged(long currentPosition, long MediaLength, long start, long end, int Index);

    void onAudioChanged(int num, int value);

    void onEncryptInfo(EncryptInfo encryptInfo);

    void onUrlTime(String url, long time);

    void onTracksReady(List<MediaInfo2> list);

    void onLoadingChanged(boolean isShow);

    void onPlayStateChanged(boolean isPlaying, int playStateType);

    void onGroupChanged(boolean enabledStatus, TrackGroup2 group, boolean showStreamBen);

    /**
     * The boolean comes before the message text.
     */
    void onMessage(boolean isError, String msg);

    boolean onErrorCode(int category, int code, String stream, int value);

    boolean onConfigurationChanged(Configuration configuration);

    void onBufferChanged(int percentage);

    void onBufferRange(int imediaTimeOut, int mediaTimeOut);

    void onCacheChanged(long time);

    boolean isSeeking();

    void onStop();

    void onSelectTrack(int index);

    void onTrackSelected(int stream, int trackType);

    void onCacheDuration(long time);

    void onRetry(int delay, int retryCount);

    boolean isPaused();

    void onReset();

    void onRelease();

    void onIdle();

    int getCurrState();

    boolean isPlayingNow();

    boolean isBufferingNow();

    void onStart();

    void onResumed();

    boolean isLive();

    void onSeekStart();

    void onSeekEnd();

    void onMute();

    void onSubtitleCues(List<SubtitleCue> list);

    void onPause();

    void onRecycle();

    void onBitrate(long bitrate);

    void onMediaInfoBufferingStart();

    void onMediaInfoBufferingEnd();

    void onPrepared();

    void onBufferingUpdate(int percent);
}
