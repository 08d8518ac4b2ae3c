/*
 * Declares the common contract for the playback engines: data source setup with headers,
 * asynchronous preparation, transport and speed controls, track, renderer and cache queries,
 * surface binding and teardown, with events delivered through the listener interfaces nested here.
 * PlayerStrategy.createMediaPlayer returns its ExoMediaPlayer, SystemMediaPlayer and reflected
 * Apollo choices as this type, so callers drive each engine through the same methods. Each
 * listener callback that carries a source receives the one that raised it.
 */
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

public interface BufferingSource {

    /**
     * Takes several URIs at once plus request headers, and may throw IOException when the source
     * cannot be set.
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

    TrackGroup2 getTrackGroups();

    void setMute(boolean mute);

    void setRendererVolume(int index, float volume);

    MediaTrackInfo getAudioTrackInfo();

    MediaTrackInfo getVideoTrackInfo();

    boolean isCached(String url);

    Bitmap captureFrame(String url, long frameTimeUS);

    boolean hasVideoFormat();

    int getVideoSarNum();

    boolean isSeekable();

    int getVideoWidth();

    int getVideoHeight();

    void prepareAsync(boolean autoPlay);

    void start();

    void pause();

    void stopPlayback();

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
     * OnTimedTextListener and CacheFactory are marker types; the players cast them to the
     * QtMediaPlayer adapters they expect.
     */
    interface PreparedListener {
        /**
         * Every callback that carries a source gets the one that raised it, so a single listener
         * object can serve several sources and tell them apart.
         */
        void onPrepared(BufferingSource mp);
    }

    interface CompletionListener {
        void onCompletion(BufferingSource mp);
    }

    interface BufferingListener {
        /**
         * Reports buffering progress as a percent for the given source. onBuffering is the
         * 300 ms poll of players that report no progress themselves.
         */
        void onBufferingUpdate(BufferingSource mp, int percent);

        void onBuffering();
    }

    interface ErrorListener {
        /**
         * Besides what and extra, an error carries a message and a separate code; the boolean
         * result goes back to the engine that raised it.
         */
        boolean onError(BufferingSource mp, int what, int extra, String message, int code);
    }

    interface InfoListener {
        boolean onInfo(BufferingSource mp, int what, int extra);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(BufferingSource mp);
    }

    interface OnTimedTextListener {
    }

    interface VideoSizeListener {
        void onVideoSizeChanged(BufferingSource mp, int width, int height, int sarNum);
    }

    interface AudioSessionListener {
        /**
         * Takes only the session id, not the source, so a listener shared by several engines
         * cannot tell which one reported it.
         */
        void onAudioSessionId(int audioSessionId);
    }

    interface CacheFactory {

    }

    interface MetadataListener {
        /**
         * The bytes that the network delivered in the last second.
         */
        void onTransferRate(long bytesPerSecond);
    }

    int getLastProgress();

    boolean isPlayable();

    boolean isPlayingNow();
}
