/*
 * Wraps Android's MediaPlayer behind the app's BufferingSource interface, forwarding playback
 * calls and adapting framework callbacks to the app's listener types. The listener setters install
 * framework listeners on the single MediaPlayer built in the constructor, so they should be
 * registered before prepareAsync for its events to reach them. When enabled, a
 * BufferedProgressHandler is told of buffering start and end both from real MEDIA_INFO events and
 * from synthetic ones: prepareAsync reports a start, and preparation or the first rendered frame
 * reports the end. Video goes either through a SurfaceHolder or through a TextureView whose
 * SurfaceTexture is kept across view re-creation. Track listing and selection are delegated to a
 * SystemTrackProvider sharing the same MediaPlayer.
 */
package app.player.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import media.encrypt.EncryptInfo;
import app.encrypt.source.DecryptMediaSource;
import app.common.util.MediaFilesKt;
import app.log2.BitmapCapture;
import app.log2.Logger2;
import app.player.qt.BufferingSource;
import app.player.qt.PlayerUtils;
import app.player.qt.QtMediaPlayer;
import app.player.qt.TrackInfoHelper;
import util.text.StringFormatter;
import media.metadata.MediaTrackInfo;
import media.metadata.TrackGroup2;
import player.core.PlayerController;
import player.core.PlayerListener;
import player.core.PlayerStateCallback;
import player.core.progress.BufferedProgressHandler;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SystemMediaPlayer implements BufferingSource, TextureView.SurfaceTextureListener {
    public MediaPlayer mediaPlayer;
    public Context context;
    public BufferedProgressHandler playbackMonitor;
    public PlayerListener playerController;
    public TrackInfoHelper trackProvider;
    /**
     * Stays true until the framework first reports MEDIA_INFO_BUFFERING_START; while true,
     * onPrepared sends the buffering-end event itself.
     */
    public boolean preparing = true;
    /**
     * Latest percentage from OnBufferingUpdateListener, reset to 0 by reset; returned as is by
     * getBufferPercentage.
     */
    public int bufferingPercent;
    public AudioSessionListener audioSessionListener;
    /**
     * Also called directly by prepareAsync, onPrepared and the rendering-start branch to send
     * synthetic buffering events, so setInfoListener has to run before those for the events to
     * arrive.
     */
    public InfoListener infoListener;
    /**
     * Filled by the video-size callback and 0 until the framework reports a size, which keeps
     * hasVideoFormat false.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;
    /**
     * Surface currently handed to MediaPlayer; swapped by attachSurface and released in release.
     */
    public Surface surface;
    /**
     * SurfaceTexture kept from the TextureView so it can be put back when the view offers a new
     * one; freed only by releaseTexture.
     */
    public SurfaceTexture surfaceTexture;
    public TextureView textureView;

    public SystemMediaPlayer(Context context, boolean monitor) {
        this.context = context;
        mediaPlayer = new MediaPlayer();
        // The provider wraps this same MediaPlayer, so its track queries reflect whatever source
        // is loaded here.
        this.trackProvider = new SystemTrackProvider(mediaPlayer);
        if (monitor) {
            // The monitor posts to the Looper of the constructing thread, so with monitor true
            // this object must be built on a thread that has a Looper.
            playbackMonitor = new BufferedProgressHandler(this, new Handler(Looper.myLooper()));
        }
    }

    @Override
    public void setPlayerListener(PlayerListener controller) {
        this.playerController = controller;
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void prepareAsync(boolean async) {
        // The async flag is not consulted: preparation is always asynchronous. A BUFFERING_START
        // goes to infoListener and the monitor at once, so loading is shown until onPrepared or
        // the first rendered frame sends the matching end.
        if (mediaPlayer != null) {
            mediaPlayer.prepareAsync();
        }
        if (infoListener != null) {
            infoListener.onInfo(this, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        }
        if (playbackMonitor != null) {
            playbackMonitor.bufferingStart();
        }
    }

    @Override
    public void setScreenOn(boolean screenOn) {
        if (mediaPlayer != null) {
            mediaPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public int getBufferPercentage() {
        return bufferingPercent;
    }

    @Override
    public int getLastProgress() {
        if (playbackMonitor != null) {
            // The monitor's lastProgress is narrowed to int; 0 when no monitor was created.
            return (int) playbackMonitor.lastProgress;
        } else {
            return 0;
        }
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getPlayerType() {
        // 1001: system player
        return 1001;
    }

    @Override
    public void releaseTexture() {
        // After the kept texture is freed, onSurfaceTextureAvailable falls back to wrapping
        // whatever new texture the view supplies.
        Logger2.info("QT_SystemMediaPlayer", "releaseTexture");
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger2.info("QT_SystemMediaPlayer", "onSurfaceTextureAvailable...");
        try {
            // A kept texture takes precedence: the view's new texture (the parameter named
            // surface, which shadows the field) is dropped and the old one put back into the view,
            // so the player keeps rendering into the same texture across view re-creation.
            if (surfaceTexture != null) {
                if (textureView != null && mediaPlayer != null && surface != null) {
                    surface.release(); //必须要释放掉新创建的页面
                    textureView.setSurfaceTexture(surfaceTexture);
                    attachSurface(surfaceTexture);
                }
            } else {
                // No kept texture, because none was set or releaseTexture ran: the new texture is
                // wrapped directly.
                if (mediaPlayer != null && surface != null) {
                    attachSurface(surface);
                }
            }
        } catch (Exception e) {
            // Any failure while swapping surfaces is logged and not rethrown out of the framework
            // callback.
            StringFormatter.logError(e, StringFormatter.builder("setSurface error="), "QT_SystemMediaPlayer");
        }
    }

    private void attachSurface(SurfaceTexture texture) {
        // The new Surface is handed to the player before the old one is released, so the player is
        // never left pointing at a released Surface.
        Surface old = this.surface;
        this.surface = new Surface(texture);
        mediaPlayer.setSurface(this.surface);
        if (old != null) old.release();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Logger2.info("QT_SystemMediaPlayer", "onSurfaceTextureDestroyed...");
        // Returning false tells TextureView not to release the SurfaceTexture; ownership stays
        // here, which is what lets it be reattached later and why releaseTexture exists.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void pause() {
        Logger2.debug("QT_SystemMediaPlayer", "pause");
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void release() {
        Logger2.info("QT_SystemMediaPlayer", "release");
        // The monitor is stopped before the player is released; the Surface release is guarded so
        // the field ends up null even if it throws. The kept SurfaceTexture is left to
        // releaseTexture.
        if (playbackMonitor != null) {
            playbackMonitor.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (surface != null) {
            try {
                surface.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                surface = null;
            }

        }
    }

    @Override
    public void reset() {
        // Cleared so a percentage from the previous source is not reported after reset.
        bufferingPercent = 0;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    @Override
    public void start() {
        Logger2.debug("QT_SystemMediaPlayer", "start");
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void setDataSource(Uri[] uris, Map<String, String> headers) throws IOException {
        // Only the first URI is used; a null array is ignored and leaves the player without a
        // source.
        if (uris == null) return;
        Uri uri = uris[0];
        String filePath = uri.getPath();
        // Decryption needs API 23, where MediaPlayer.setDataSource(MediaDataSource) exists, plus a
        // non-empty path that passes both the path check and the media-file check; anything else
        // uses the plain URI route with headers.
        boolean shouldDecrypt =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !TextUtils.isEmpty(filePath)
                && StringFormatter.checkPath(filePath)
                && MediaFilesKt.isValidMediaFile(filePath, context);

        if (shouldDecrypt) {
            Logger2.info("QT_SystemMediaPlayer", "encrypt video, use decryptMediaSource filePath=" + filePath);
            // On success the file stays open for DecryptMediaSource to read; it is closed here
            // only if loading the info, building the source or setting it fails, and that
            // exception is rethrown to the caller.
            RandomAccessFile stream = new RandomAccessFile(filePath, "r");
            try {
                EncryptInfo info = MediaFilesKt.loadMediaInfo(filePath, context);
                DecryptMediaSource source = new DecryptMediaSource(info, stream);
                mediaPlayer.setDataSource(source);
            } catch (Exception e) {
                stream.close();
                throw e;
            }
        } else if (mediaPlayer != null) {
            mediaPlayer.setDataSource(context, uris[0], headers);
        }
    }

    @Override
    public void setPlaySpeed(float speed) {
        // PlaybackParams needs API 23; below that the call does nothing.
        if (mediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PlaybackParams params = mediaPlayer.getPlaybackParams();
                Logger2.debug("QT_SystemMediaPlayer", "setPlaySpeed=" + speed);
                // Speeds outside (0, 4] are logged but ignored, e.g. 0 or 5.0 leave the current
                // speed; exceptions from the framework are logged, not thrown.
                if (speed > 0 && speed <= 4) {
                    params.setSpeed(speed);
                    mediaPlayer.setPlaybackParams(params);
                }
            } catch (Exception e) {
                StringFormatter.logError(e, StringFormatter.builder("setSpeed error="), "QT_SystemMediaPlayer");
            }
        }
    }

    @Override
    public void setMute(boolean muted) {
        if (mediaPlayer != null) {
            if (muted) {
                // Muting sets both channels to 0 and unmuting to full volume 1, so any volume set
                // through setRendererVolume is lost on unmute.
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(1, 1);
            }
        }
    }

    @Override
    public void seekTo(int msec) {
        Logger2.debug("QT_SystemMediaPlayer", "seekTo msec=" + msec);
        // Negative targets are clamped, e.g. -500 seeks to 0.
        if (msec < 0) msec = 0;
        if (playbackMonitor != null) {
            playbackMonitor.seek();
        }
        // Position is read before the seek so the controller receives both the target and where
        // playback was.
        int currentPosition = getCurrentPosition();
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
        if (playerController != null) {
            // Assumes the listener is a QtMediaPlayer; any other PlayerListener type throws
            // ClassCastException here.
            PlayerController controller = ((QtMediaPlayer) playerController).controller;
            if (controller != null) {
                controller.onSeekStarted(msec, currentPosition);
            }
        }
    }

    @Override
    public void setAudioUsage(int streamtype) {
        if (mediaPlayer != null) {
            mediaPlayer.setAudioStreamType(streamtype);
        }
    }

    @Override
    public TrackGroup2 getTrackGroups() {
        if (trackProvider != null) {
            return trackProvider.getTrackGroups();
        }
        return null;
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public Bitmap captureFrame(String filePath, long frameTimeMicro) {
        // Frames are extracted by BitmapCapture from the given file path, apart from this
        // MediaPlayer's state.
        return BitmapCapture.captureFrame(filePath, frameTimeMicro, context);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        Logger2.debug("QT_SystemMediaPlayer", "setDisplay");
        if (mediaPlayer != null) {
            // Alternative to the TextureView route; releaseDisplay passes null here to detach.
            mediaPlayer.setDisplay(sh);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    @Override
    public boolean isCached(String trackId) {
        if (trackProvider != null) {
            return trackProvider.isTrackAvailable(trackId);
        }
        return false;
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
        Logger2.debug("QT_SystemMediaPlayer", "setVideoTextureView");
        // Does nothing unless the view's SurfaceTexture already exists; the texture is kept and
        // this object becomes the view's listener, so later onSurfaceTextureAvailable calls can
        // restore it.
        if (mediaPlayer != null && textureView != null && textureView.isAvailable()) {
            surfaceTexture = textureView.getSurfaceTexture();
            surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            textureView.setSurfaceTextureListener(this);
            this.textureView = textureView;
        }
    }

    @Override
    public void setRendererVolume(int index, float volume) {
        if (mediaPlayer != null) {
            // The renderer index is ignored; the same volume goes to both channels.
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public boolean hasVideoFormat() {
        // Both dimensions must have been reported positive by the size callback, e.g. 1920x0
        // counts as no video.
        return videoWidth > 0 && videoHeight > 0;
    }

    @Override
    public void releaseDisplay() {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * MediaPlayer reports video sizes in display pixels, so the pixel aspect ratio is always 1.
     */
    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public void stopPlayback() {

    }

    @Override
    public boolean isPlayable() {
        return true;
    }

    @Override
    public boolean isPlayingNow() {
        return PlayerUtils.isPlaying(this);
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public void setPreparedListener(PreparedListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Logger2.info("QT_SystemMediaPlayer", "onPrepared");
                    // 1001: system player
                    if (!BitmapCapture.isFrameCaptureSupported(1001) || preparing) {
                        if (playbackMonitor != null) playbackMonitor.bufferingEnd();
                        if (infoListener != null) {
                            infoListener.onInfo(SystemMediaPlayer.this, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                        }
                    }
                    if (listener != null) {
                        listener.onPrepared(SystemMediaPlayer.this);
                    }
                    //android内核播放器音轨处理
                    if (audioSessionListener != null && mediaPlayer != null && mediaPlayer.getAudioSessionId() > 0) {
                        // Only a positive session id is forwarded, so listeners never receive 0.
                        audioSessionListener.onAudioSessionId(mediaPlayer.getAudioSessionId());
                    }
                    if (trackProvider != null && trackProvider instanceof SystemTrackProvider) {
                        SystemTrackProvider systemProvider = (SystemTrackProvider) trackProvider;
                        // A one-off single-thread executor fills the provider's track caches off
                        // the callback thread; shutdown lets the submitted task finish and the
                        // thread end, so later getTrackGroups calls can return the cached groups.
                        ExecutorService service = Executors.newSingleThreadExecutor();
                        service.submit(new PrepareTask(systemProvider));
                        service.shutdown();
                    }
                }
            });
        }
    }

    @Override
    public void setCompletionListener(CompletionListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onCompletion(SystemMediaPlayer.this);
                    }
                }
            });
        }
    }

    @Override
    public void setBufferingListener(BufferingListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // Only caches the percentage; the BufferingListener itself goes to the monitor
                    // below, not to MediaPlayer.
                    bufferingPercent = percent;
                }
            });
        }
        if (playbackMonitor != null) {
            // Without a monitor the BufferingListener is never called.
            playbackMonitor.setProgressListener(listener);
        }
    }

    @Override
    public MediaTrackInfo getVideoTrackInfo() {
        return PlayerUtils.getVideoInfo(this);
    }

    @Override
    public MediaTrackInfo getAudioTrackInfo() {
        return PlayerUtils.getLastVideoInfo(this);
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    int state = -1;
                    if (playerController != null) {
                        // Same QtMediaPlayer cast as in seekTo; with no controller or callback,
                        // state stays -1 and the error is processed.
                        PlayerStateCallback stateCallback = ((QtMediaPlayer) playerController).callback;
                        if (stateCallback != null) {
                            state = stateCallback.getCurrState();
                        }
                    }
                    // 6: player already in error state
                    if (state == 6) {
                        // Returning true marks the error as handled, so MediaPlayer does not
                        // follow up with its completion listener; further errors in that state
                        // stop here.
                        return true;
                    }
                    if (playbackMonitor != null) {
                        playbackMonitor.stopProgress();
                    }
                    if (listener != null) {
                        // The listener's answer is handed back to MediaPlayer; with no listener
                        // false is returned, and MediaPlayer then calls its completion listener.
                        return listener.onError(SystemMediaPlayer.this, what, extra, "", 100000);
                    }
                    return false;
                }
            });
        }

    }

    @Override
    public void setInfoListener(InfoListener listener) {
        // Stored before the framework listener is installed so the synthetic events from
        // prepareAsync and onPrepared reach the same listener.
        infoListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Logger2.debug("QT_SystemMediaPlayer", "onInfo what=" + what + "--extra=" + extra);
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        Logger2.debug("QT_SystemMediaPlayer", "BufferingStart currPos = " + getCurrentPosition());
                        if (playbackMonitor != null) {
                            playbackMonitor.bufferingStart();
                        }
                        // The first real buffering start ends the preparing phase, after which
                        // onPrepared no longer sends a buffering end.
                        preparing = false;
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        Logger2.debug("QT_SystemMediaPlayer", "BufferingEnd");
                        if (playbackMonitor != null) {
                            playbackMonitor.bufferingEnd();
                        }
                    } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        Logger2.debug("QT_SystemMediaPlayer", "onRenderedFirstFrame");
                        if (playbackMonitor != null) {
                            playbackMonitor.bufferingEnd();
                        }
                        // The first rendered frame also closes buffering: the listener gets a
                        // synthetic BUFFERING_END, then the original rendering-start event
                        // forwarded below.
                        if (infoListener != null) {
                            infoListener.onInfo(SystemMediaPlayer.this, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                        }
                    }
                    if (listener != null) {
                        // Every event, including the three handled above, is forwarded unchanged.
                        return listener.onInfo(SystemMediaPlayer.this, what, extra);
                    }
                    return false;
                }
            });
        }
    }

    public void setAuxEffect(int effectId, float sendLevel) {
        if (mediaPlayer != null) {
            // The effect is attached before its send level is set.
            mediaPlayer.attachAuxEffect(effectId);
            mediaPlayer.setAuxEffectSendLevel(sendLevel);
        }
    }

    @Override
    public void setMetadataListener(MetadataListener onMetaData) {
        PlayerUtils.addInfoListener(this, onMetaData);
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        // not support now
    }

    @Override
    public void setCacheFactory(CacheFactory captionListener) {
        PlayerUtils.addErrorListener(this, captionListener);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onSeekComplete(SystemMediaPlayer.this);
                    }
                }
            });
        }
    }

    @Override
    public void setVideoSizeListener(VideoSizeListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // Sizes are cached before notifying, so the listener can already read them
                    // through getVideoWidth and getVideoHeight.
                    videoWidth = width;
                    videoHeight = height;
                    if (listener != null) {
                        listener.onVideoSizeChanged(SystemMediaPlayer.this, width, height, 0);
                    }
                }
            });
        }
    }

    @Override
    public boolean selectTrack(String trackId) {
        if (trackProvider != null) {
            return trackProvider.selectTrack(trackId);
        }
        return false;
    }

    @Override
    public void setAudioSessionListener(AudioSessionListener listener) {
        audioSessionListener = listener;
    }

}
