package app.player.qt;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.TextureView;

import media.metadata.MediaTrackInfo;
import media.metadata.TrackGroup2;
import player.core.PlayerListener;

import java.io.IOException;
import java.util.Map;

/**
 * Common contract for the players PlayerStrategy returns, so callers never depend on a concrete
 * class.
 */
public interface BufferingSource {

    /**
     * Takes several URIs at once, with request headers applied to the source.
     */
    void setDataSource(Uri[] uris, Map<String, String> headers) throws IOException;

    int getDuration();

    int getCurrentPosition();

    void seekTo(int millis);

    boolean isPlaying();

    int getBufferPercentage();

    void setPlaySpeed(float speedFactor);

    void setScreenOn(boolean isOnNow);

    boolean selectTrack(String trackId);

    TrackGroup2 getTrackInfo();

    void setMute(boolean mute);

    void setRendererVolume(int index, float volume);

    MediaTrackInfo getAudioTrackInfo();

    MediaTrackInfo getVideoTrackInfo();

    boolean isCached(String url);

    Bitmap captureFrame(String url, long frameTimeUS);

    boolean hasVideoFormat();

    int getVideoWidth();

    int getVideoHeight();

    void prepareAsync(boolean autoPlay);

    void start();

    void pause();

    void reset();

    void release();

    void releaseDisplay();

    void releaseTexture();

    void setDisplay(SurfaceHolder holder);

    void setVideoTextureView(TextureView textureView);

    int getPlayerType();

    void setLooping(boolean isLooping);

    void setAudioUsage(int attributes);

    void setPlayerListener(PlayerListener listener);

    void setPreparedListener(PreparedListener listener);

    void setCompletionListener(CompletionListener listener);

    void setBufferingListener(BufferingListener listener);

    void setErrorListener(ErrorListener listener);

    void setVideoSizeListener(VideoSizeListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnTimedTextListener(OnTimedTextListener listener);

    void setInfoListener(InfoListener listener);

    void setAudioSessionListener(AudioSessionListener listener);

    void setCacheFactory(CacheFactory listener);

    void setMetadataListener(MetadataListener listener);

    /**
     * Listener interfaces without methods are marker types. Only BufferingListener declares
     * callbacks here.
     */
    interface PreparedListener {
    }

    interface CompletionListener {
    }

    interface BufferingListener {
        /**
         * Reports buffering progress as a percent for the given source. onBufferingEnd is a
         * separate signal.
         */
        void onBufferingUpdate(BufferingSource mp, int percent);

        void onBufferingEnd();
    }

    interface ErrorListener {
    }

    interface InfoListener {
    }

    interface OnSeekCompleteListener {
    }

    interface OnTimedTextListener {
    }

    interface VideoSizeListener {
    }

    interface AudioSessionListener {
    }

    interface CacheFactory {

    }

    interface MetadataListener {

    }

    int getLastProgress();

    boolean isPlayable();

    boolean isPlayingNow();
}
