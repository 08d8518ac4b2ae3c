package player.core;

import android.content.res.Configuration;

import java.util.List;

import media.metadata.TrackGroup2;
import player.core.model.MediaInfo2;
import player.core.subtitle.SubtitleCue;
import media.encrypt.EncryptInfo;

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

    /**
     * seekWhenPrepared is the position a seek made before preparation asked for, else 0.
     */
    void onPrepared(int seekWhenPrepared);

    void onCompletion();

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
}
