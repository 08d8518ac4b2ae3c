/*
 * Defines what the app calls on any player: data source and headers, start, pause, seek, speed,
 * mute, layout, frame capture and release, plus the state queries it polls. It also holds six
 * empty listener interfaces, one field of each kept by BasePlayer, and a playback-state enum.
 */
package player.core;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import java.util.Map;

import media.metadata.MediaTrackInfo;
import media.metadata.TrackGroup2;

/**
 * 播放器接口
 */
public interface VideoPlayer {

    void start();

    void pause();

    void setLooping(boolean z);

    void setDataSource(String[] path);

    void setHeaders(Map<String, String> header);

    void requestSurfaceFocus();

    void setVideoLayout(int i);

    void setLayoutParams(ViewGroup.LayoutParams layoutParams);

    void setPreparedFlags();

    void setSpeed(float speed);

    void setMute(boolean b);

    void setBackgroundColor(int color);

    void release();

    Bitmap captureFrame();

    void close();

    boolean isPlaying();

    int getDuration();

    int getCurrentPosition();

    int getBufferPercent();

    /**
     * Unlike start and pause, seekTo reports back with a boolean.
     */
    boolean seekTo(int position);

    int getSurfaceType();

    int getVideoWidth();

    int getVideoHeight();

    void destroyPlayer();

    TrackGroup2 getSurfaceInfo();

    MediaTrackInfo getTrackInfo();

    MediaTrackInfo getSubtitleInfo();

    boolean isPlayingUrl(String url);

    boolean isPlayingNow();

    boolean isInPlaybackState();

    int getVideoSarNum();

    boolean isCachedUrl(String url);

    void onResume();

    int getPlayerState();

    boolean isSeekable();

    boolean isPlayable();

    void onDestroy();

    /**
     * The six listener interfaces declare no methods; BasePlayer keeps one field of each type.
     */
    interface OnControlListener {
    }

    interface OnErrorListener {
    }

    interface OnPreparedListener {
    }

    interface OnBufferListener {
    }

    interface OnCompletionListener {
    }

    interface OnKernelListener {
    }

    /**
     * Code that relies on ordinal() sees UNSTARTED as 0 and NONE as 6, because NONE is declared
     * last.
     */
    enum PlaybackState {
        UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, CUED, NONE;
    }
}
