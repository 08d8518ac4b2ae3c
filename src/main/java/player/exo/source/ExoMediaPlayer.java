/*
 * Adapts an ExoPlayer SimpleExoPlayer to the BufferingSource interface: it builds the player and
 * its track selector, turns URIs into extractor or HLS media sources, and forwards playback, seek,
 * surface and volume calls to the player. The same object listens to the player, its analytics
 * events and the transfers of the data sources it creates. It turns those events into listener and
 * PlayerController calls on the owning QtMediaPlayer, which it reaches by casting the stored
 * listeners to that class's adapter types. Transfer, sniff and moov callbacks are posted to a
 * Handler on the player's looper, so the controller sees them on one thread. Shared state ties the
 * parts together: seekState lets a failed seek fall back to its start position,
 * BufferedProgressHandler and ProgressTimer hold byte totals and buffering progress, and
 * preparedReported turns the first ready state after prepareAsync into onPrepared. Callers set the
 * listeners and a data source, then call prepareAsync.
 */
package player.exo.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import app.common.util.CommonUtilsKt;
import app.common.util.MediaFilesKt;
import media.encrypt.EncryptInfo;
import app.log2.BitmapCapture;
import app.log2.Logger2;
import app.player.qt.BufferingSource;
import app.player.qt.PlaybackStats;
import app.player.qt.PlayerStrategy;
import app.player.qt.QtMediaPlayer;
import app.player.qt.TrackInfoHelper;
import app.player.surface.SurfaceProvider;
import media.metadata.MediaTrackInfo;
import media.metadata.TrackGroup2;
import player.core.PlayerController;
import player.core.PlayerListener;
import player.core.logging.PlayerLogger;
import player.core.model.MediaInfo2;
import player.core.progress.BufferedProgressHandler;
import player.core.subtitle.SubtitleCue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fields are public and mutable. Listener fields stay null until their setters run, and several
 * callbacks below cast them to QtMediaPlayer adapter types without a type check, so they must hold
 * those types.
 */
public class ExoMediaPlayer implements
        BufferingSource,
        Player.Listener,
        AnalyticsListener,
        TransferListener,
        PlayerLogger {

    /**
     * Tag for this class's own log lines; messages about the owner use the owner's tag instead.
     */
    private static final String TAG = "QT_ExoMediaPlayer";

    public Context context;
    public SimpleExoPlayer exoPlayer;
    /**
     * Bound to the same looper the player is built on, so runnables posted from loading threads
     * run on the player's thread.
     */
    public Handler handler;
    /**
     * Volume remembered by setMute(true). When the saved value is 0 or below, unmuting falls back
     * to full volume 1.0.
     */
    public float savedVolume = 0.0F;
    /**
     * Null unless the constructor's autoBuffer flag was true; every use checks for null.
     */
    public BufferedProgressHandler bufferedProgressHandler;
    /**
     * Throughput timer: the first network transfer starts it, bytesTransferred adds to its byte
     * count, and release stops it.
     */
    public ProgressTimer progressTimer;
    /**
     * Config from the most recent createMediaSource call; with a concatenated source it belongs to
     * the last part built.
     */
    public ExoMediaSource sourceConfig;
    public PlayerListener owner;
    /**
     * Set by setDataSource and read by prepareAsync; isPlayable only checks that it exists.
     */
    public MediaSource mediaSource;
    /**
     * Encryption info loaded for a single local file; createMediaSource marks its sources
     * encrypted whenever this is non-null.
     */
    public EncryptInfo cacheInfo;
    public BufferingSource.PreparedListener preparedListener;
    public BufferingSource.CompletionListener completionListener;
    public BufferingSource.BufferingListener progressListener;
    public BufferingSource.ErrorListener errorListener;
    public BufferingSource.InfoListener infoListener;
    public BufferingSource.CacheFactory cacheFactory;
    public BufferingSource.VideoSizeListener videoSizeListener;
    public BufferingSource.OnTimedTextListener surfaceListener;
    public BufferingSource.AudioSessionListener bufferListener;
    public TextureView textureView;
    /**
     * Seek bookkeeping: lastSeekTime is the fallback position, elapsedTime the requested target,
     * and retryCount is 1 while a seek waits for its first frame.
     */
    public PlaybackStats seekState;
    /**
     * Configured player type from the constructor, returned unchanged by getPlayerType.
     */
    public int playerType;
    public TrackInfoHelper trackInfoHelper;
    /**
     * When true, onAudioPositionAdvancing also calls finishSeek, as onRenderedFirstFrame does.
     */
    public boolean audioFrameWaiting = false;
    /**
     * Limits the isTrackAvailable("00") query in onTracksChanged to the first qualifying track
     * change.
     */
    public boolean tracksReported = false;
    /**
     * 2.14.2 has no prepared callback: the first STATE_READY after prepareAsync stands for it.
     */
    public boolean preparedReported = false;
    /**
     * Set by MediaPlayerCore.setPureAudioMode, together with the video renderers it turns off.
     */
    public boolean pureAudioMode;
    /**
     * The container brand the last sniff found, "" before any.
     */
    public String brand = "";

    /**
     * Builds the player on the current thread's looper, or the main one, with an adaptive track
     * selector, default load control and the shared bandwidth meter, then registers this object
     * for player and analytics events.
     */
    public ExoMediaPlayer(Context context, int playerType, boolean autoBuffer) {
        // The library's log output is not routed to a listener in 2.14.2; stack traces stay off.
        com.google.android.exoplayer2.util.Log.setLogStackTraces(false);
        this.context = context;
        this.playerType = playerType;
        // The handler and the player share this looper, so handler.post hands work to the player's
        // thread.
        Handler handler = this.handler = new Handler(Util.getCurrentOrMainLooper());
        if (autoBuffer) {
            // The progress handler reports back through this object and posts on the same handler.
            bufferedProgressHandler = new BufferedProgressHandler(this, handler);
        }
        // The timer schedules its ticks on the shared handler.
        progressTimer = new ProgressTimer(this.handler);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory());
        // Selection starts from the selector's default parameters for this context.
        trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder(context).build());

        // Create the player
        int decodeMode = playerType == 1004 ? 1 : 2;
        // decodeMode is the extension renderer mode: playerType 1004 gives 1 (extension decoders
        // used after the platform ones), and any other type gives 2 (extension decoders
        // preferred).
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this.context);
        renderersFactory.setExtensionRendererMode(decodeMode);
        // setLooper fixes the thread that the player's methods and callbacks belong to, the same
        // one the handler uses.
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(new DefaultLoadControl())
                .setBandwidthMeter(DefaultBandwidthMeter.getSingletonInstance(context))
                .setLooper(Util.getCurrentOrMainLooper())
                .build();
        this.exoPlayer = player;
        // SubtitleThread reads the position from its own thread, so such calls must not throw
        player.setThrowsWhenUsingWrongThread(false);
        // Receives state, error, track and cue events through Player.Listener.
        player.addListener(this);
        // EventLogger logs the library's events alongside this object's own analytics handling.
        player.addAnalyticsListener(new EventLogger(trackSelector));
        player.addAnalyticsListener(this);
        // Passes on any cues the new player already holds instead of waiting for the next cue
        // change.
        if (!this.exoPlayer.getCurrentCues().isEmpty()) {
            onCues(this.exoPlayer.getCurrentCues());
        }
        // Track queries and selection go through this wrapper around the same selector.
        trackInfoHelper = new TrackSelectorWrapper(this.exoPlayer, trackSelector);
        seekState = new PlaybackStats();
    }

    /**
     * Runs when the first video frame, or with audioFrameWaiting the first audio, arrives after a
     * seek. It first records the current position as the fallback. If a seek was pending
     * (retryCount 1), the fallback becomes that seek's target and retryCount ends at 0, so a later
     * error no longer rolls back.
     */
    public final void finishSeek() {
        seekState.lastSeekTime = getCurrentPosition();
        PlaybackStats stats = seekState;
        if (stats.retryCount == 1) {
            stats.retryCount = 2;
            stats.lastSeekTime = stats.elapsedTime;
            stats.retryCount = 0;
        }
    }

    @Override
    public void setPlayerListener(PlayerListener playerListener) {
        this.owner = playerListener;
    }

    @Override
    public boolean isPlaying() {
        int state = exoPlayer.getPlaybackState();
        if (state > 1 && state < 4) {
            return exoPlayer.getPlayWhenReady();
        }
        return false;
    }

    @Override
    public void start() {
        Logger2.debug(TAG, "start");
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        Logger2.debug(TAG, "pause");
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public int getPlayerType() {
        // 2.14.2 reports no decoder kind per format, so the configured playerType is returned.
        return playerType;
    }

    @Override
    public int getDuration() {
        long duration = exoPlayer.getDuration();
        if (duration == C.TIME_UNSET) {
            return 0;
        }
        return (int) duration;
    }

    @Override
    public int getCurrentPosition() {
        long ms = exoPlayer.getCurrentPosition();
        if (ms < 0L) {
            return 0;
        }
        return (int) ms;
    }

    @Override
    public void seekTo(int msec) {
        Logger2.debug(TAG, "seekTo mSeekHandler msec=" + msec + "--CurrentPosition=" + getCurrentPosition());
        if (msec < 0) {
            msec = 0;
        }
        if (bufferedProgressHandler != null) {
            bufferedProgressHandler.seek();
        }
        // The fallback is refreshed only when no seek is pending and no rollback has just cleared
        // it (lastSeekTime -1). Rapid repeated seeks therefore keep the position from before the
        // first one.
        if ((seekState.lastSeekTime >= 0L) && (seekState.retryCount == 0)) {
            seekState.lastSeekTime = getCurrentPosition();
        }
        // Position before the seek, for the controller's onSeekStarted.
        int seekBefore = getCurrentPosition();
        long position = msec;
        exoPlayer.seekTo(position);
        if (owner != null) {
            // When owner is set it must be a QtMediaPlayer; the cast is unchecked.
            PlayerController controller = ((QtMediaPlayer) owner).controller;
            if (controller != null) {
                controller.onSeekStarted(msec, seekBefore);
            }
        }
        // The target is kept so that finishSeek can adopt it as the new fallback.
        seekState.elapsedTime = position;
        seekState.retryCount = 1;
    }

    @Override
    public int getVideoWidth() {
        Format format = exoPlayer.getVideoFormat();
        if (format != null) {
            if (format.rotationDegrees == 90
                    || format.rotationDegrees == 270) {
                return format.height;
            } else {
                Logger2.debug(TAG, "getVideoWidth width=" + format.width);
                return format.width;
            }
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        Format format = exoPlayer.getVideoFormat();
        if (format != null) {
            if (format.rotationDegrees == 90
                    || format.rotationDegrees == 270) {
                return format.width;
            } else {
                Logger2.debug(TAG, "getVideoHeight height=" + format.height);
                return format.height;
            }
        }
        return 0;
    }

    @Override
    public void stopPlayback() {
        exoPlayer.stop();
    }

    @Override
    public int getVideoSarNum() {
        Format format = exoPlayer.getVideoFormat();
        return format != null ? Math.round(format.pixelWidthHeightRatio) : 0;
    }

    @Override
    public boolean isSeekable() {
        return exoPlayer.isCurrentWindowSeekable();
    }

    @Override
    public boolean isPlayable() {
        return mediaSource != null;
    }

    @Override
    public boolean isPlayingNow() {
        return isPlaying();
    }

    @Override
    public boolean hasVideoFormat() {
        // Guards against a null exoPlayer, unlike most methods here.
        Format format = exoPlayer != null ? exoPlayer.getVideoFormat() : null;
        return format != null;
    }

    @Override
    public void release() {
        Logger2.info(TAG, "release");
        if (bufferedProgressHandler != null) {
            bufferedProgressHandler.release();
        }
        ProgressTimer timer = this.progressTimer;
        if (timer != null) {
            // Clearing running lets transferStarted start the timer again, and removeCallbacks
            // drops any pending tick.
            timer.running = false;
            timer.handler.removeCallbacks(timer.tickRunnable);
        }
        this.exoPlayer.release();
    }

    @Override
    public void reset() {
        exoPlayer.stop(true);
    }

    @Override
    public void setBufferingListener(BufferingSource.BufferingListener progressListener) {
        this.progressListener = progressListener;
        if (bufferedProgressHandler != null) {
            bufferedProgressHandler.setProgressListener(progressListener);
        }
    }

    @Override
    public void setDataSource(Uri[] uri, Map<String, String> headers) {
        if (uri.length == 1) {
            if (Util.isLocalFileUri(uri[0])) {
                EncryptInfo info = MediaFilesKt.loadMediaInfo(uri[0].getPath(), context);
                // Stored before any source is built because createMediaSource reads it to mark
                // sources as encrypted.
                cacheInfo = info;
                if (info != null && info.length > 0) {
                    Uri video = Uri.parse(uri[0].toString() + ".ENCRYPT_VIDEO_SUFFIX");
                    Uri audio = Uri.parse(uri[0].toString() + ".ENCRYPT_AUDIO_SUFFIX");
                    mediaSource = buildConcatenatedSource(new Uri[]{video, audio}, headers);
                    return;
                }
            }
            // Reached for a non-local URI, or for a local file with no or empty encryption info.
            mediaSource = createMediaSource(uri[0], headers);
        } else {
            mediaSource = buildConcatenatedSource(uri, headers);
        }
    }

    /**
     * Each URI gets its own createMediaSource call, so sourceConfig ends up describing the last
     * one.
     */
    public final MediaSource buildConcatenatedSource(Uri[] uris, Map<String, String> headers) {
        MediaSource[] mediaSources = new MediaSource[uris.length];
        for (int i = 0; i < uris.length; ++i) {
            mediaSources[i] = createMediaSource(uris[i], headers);
        }
        return new ConcatenatingMediaSource(mediaSources);
    }

    /**
     * Builds one source in three steps. It creates a fresh ExoMediaSource config wired to the
     * cache factory, info listener and this player, then a data source factory that reports
     * transfers here. Finally it builds an HLS source when the URI's inferred type is HLS, and an
     * extractor source otherwise.
     */
    public final MediaSource createMediaSource(Uri uri, Map<String, String> headers) {
        ExoMediaSource source = new ExoMediaSource();
        this.sourceConfig = source;
        source.sniffListener = cacheFactory;
        source.eventListener = infoListener;
        source.delegate = this;
        EncryptInfo info = this.cacheInfo;
        boolean cacheEnable = false;
        source.encrypted = info != null;
        // config and source are the same object, read back through sourceConfig.
        ExoMediaSource config = this.sourceConfig;
        Context context = this.context;
        if (uri != null) {
            String scheme = uri.getScheme();
            // Local proxy streams are never cached
            if (scheme != null && !uri.toString().startsWith("http://127.0.0.1")) {
                // Whether to cache depends on the scheme; a URI without a scheme, or one on the
                // local proxy address, keeps cacheEnable false.
                cacheEnable = CommonUtilsKt.isCacheableScheme(scheme);
            }
        }
        com.google.android.exoplayer2.util.Log.d("ExoMediaSource", "cacheEnable=" + cacheEnable);
        // A null context or URI throws here, after the cache check, which already copes with a
        // null URI.
        if (context == null || uri == null) {
            throw new NullPointerException("Context or Uri is null...");
        }
        config.uri = uri;
        MediaSource result;
        // Transfers are reported to this player (onTransferStart and the byte counts).
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context.getApplicationContext(), this,
                config.createMediaSource(context.getApplicationContext(), cacheEnable, headers));
        // A local encrypted partner download (and its video/audio part URIs) is read through the encrypted file source.
        if (source.encrypted && Util.isLocalFileUri(uri)) {
            // Replaces the factory; each file source it creates reports its transfers to this
            // player, as the default factory's sources do.
            dataSourceFactory = () -> {
                EncryptedFileDataSource file = new EncryptedFileDataSource();
                file.addTransferListener(this);
                return file;
            };
        }
        // HLS is recognised from the URI alone through Util.inferContentType; every other type it
        // reports goes through the extractor source.
        if (Util.inferContentType(uri) != C.TYPE_HLS) {
            ExoExtractorsFactory extractorsFactory = new ExoExtractorsFactory();
            extractorsFactory.setMediaSource(config);
            result = new SingleExtractorMediaSource(uri, dataSourceFactory, extractorsFactory,
                    new DefaultLoadErrorHandlingPolicy(), null, 1048576, null);
        } else {
            result = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        }
        return result;
    }

    @Override
    public void setInfoListener(BufferingSource.InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public void setVideoSizeListener(BufferingSource.VideoSizeListener videoSizeListener) {
        this.videoSizeListener = videoSizeListener;
    }

    @Override
    public void setErrorListener(BufferingSource.ErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setCompletionListener(BufferingSource.CompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setPreparedListener(BufferingSource.PreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(BufferingSource.OnSeekCompleteListener onSeekCompleteListener) {
        // Seek completion is taken from the first frame after the seek (finishSeek).
    }

    @Override
    public void setScreenOn(boolean screenOn) {
        if (textureView != null) {
            textureView.setKeepScreenOn(screenOn);
        }
    }

    @Override
    public int getBufferPercentage() {
        return exoPlayer.getBufferedPercentage();
    }

    @Override
    public int getLastProgress() {
        if (bufferedProgressHandler != null) {
            return (int) bufferedProgressHandler.lastProgress;
        }
        return 0;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        Logger2.debug(TAG, "setDisplay");
        // Holder-based display; the TextureView path goes through setVideoTextureView.
        exoPlayer.setVideoSurfaceHolder(holder);
    }

    @Override
    public void releaseDisplay() {
        Logger2.debug(TAG, "releaseDisplay");
        // Detaches whatever surface the player holds, whether from a holder or a texture.
        exoPlayer.clearVideoSurface();
    }

    @Override
    public void setVideoTextureView(TextureView view) {
        Logger2.debug(TAG, "setVideoTextureView textureView=" + view);
        // Kept for setScreenOn, captureFrame and releaseTexture.
        this.textureView = view;
        exoPlayer.setVideoTextureView(view);
    }

    @Override
    public void releaseTexture() {
        Logger2.info(TAG, "releaseTexture");
        // The player keeps its SurfaceTexture to itself in 2.14.2; detaching the view frees it.
        if (exoPlayer != null && textureView != null) {
            exoPlayer.clearVideoTextureView(textureView);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        Logger2.debug(TAG, "isLooping=" + looping);
        SimpleExoPlayer player = this.exoPlayer;
        if (player != null) {
            // Looping repeats only the current item (REPEAT_MODE_ONE), not the whole concatenated
            // list.
            player.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        }
    }

    @Override
    public void setMute(boolean mute) {
        SimpleExoPlayer player = this.exoPlayer;
        if (player != null) {
            if (mute) {
                savedVolume = player.getVolume();
                player.setVolume(0.0F);
            } else {
                float volume = savedVolume;
                player.setVolume(!(volume > 0.0F) ? 1.0F : volume);
            }
        }
    }

    @Override
    public void setRendererVolume(int rendererIndex, float rendererVolume) {
        SimpleExoPlayer player = this.exoPlayer;
        // Only audio renderers receive the volume; 2.14.2 sets it on all of them at once.
        if (player != null && rendererIndex >= 0 && rendererIndex < player.getRendererCount()
                && player.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO) {
            player.setVolume(rendererVolume);
        }
    }

    @Override
    public Bitmap captureFrame(String path, long timeMsec) {
        SimpleExoPlayer player = this.exoPlayer;
        Bitmap bitmap = null;
        Format format =
                player != null ? player.getVideoFormat() : null;
        int rotation = format != null ? format.rotationDegrees : -1;
        if (rotation == 90 || rotation == 270 || rotation == 0 || rotation == 180) {
            if (textureView != null) {
                try {
                    bitmap = textureView.getBitmap();
                } catch (OutOfMemoryError err) {
                    Logger2.error(TAG, "textureView.getBitmap error=" + err.toString());
                }
            }
        }
        return bitmap == null ? BitmapCapture.captureFrame(path, timeMsec, context) : bitmap;
    }

    @Override
    public void setMetadataListener(BufferingSource.MetadataListener listener) {
        if (progressTimer != null) {
            progressTimer.listener = listener;
        }
    }

    @Override
    public void setCacheFactory(BufferingSource.CacheFactory factory) {
        cacheFactory = factory;
    }

    @Override
    public TrackGroup2 getTrackGroups() {
        return trackInfoHelper.getTrackGroups();
    }

    @Override
    public void setAudioUsage(int usage) {
        SimpleExoPlayer player = this.exoPlayer;
        int audioUsage = Util.getAudioUsageForStreamType(usage);
        int contentType = usage != 0
                ? usage != 1 && usage != 2 && usage != 4 && usage != 5 && usage != 8 ? 2 : 4
                : 1;
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(contentType).setUsage(audioUsage).build();
        if (player != null) {
            player.setAudioAttributes(audioAttributes, false);
        }
    }

    @Override
    public void setPlaySpeed(float speed) {
        Logger2.debug(TAG, "setPlaySpeed=" + speed);
        SimpleExoPlayer player = this.exoPlayer;
        if (player != null && speed > 0.0F && speed <= 4.0F) {
            PlaybackParameters parameters = new PlaybackParameters(speed, 1.0F);
            if (!player.getPlaybackParameters().equals(parameters)) {
                player.setPlaybackParameters(parameters);
            }
        }
    }

    @Override
    public void prepareAsync(boolean startWhenReady) {
        Logger2.debug(TAG, "prepareAsync");
        SimpleExoPlayer player = this.exoPlayer;
        MediaSource source = mediaSource;
        preparedReported = false;
        player.setMediaSource(source, !startWhenReady);
        player.prepare();
    }

    @Override
    public void setAudioSessionListener(BufferingSource.AudioSessionListener listener) {
        bufferListener = listener;
        // The player's session is made with it and only a new one is announced: the listener gets it here.
        onAudioSessionIdChanged(exoPlayer.getAudioSessionId());
    }

    @Override
    public boolean isCached(String scheme) {
        return trackInfoHelper.isTrackAvailable(scheme);
    }

    @Override
    public void setOnTimedTextListener(BufferingSource.OnTimedTextListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    @Override
    public MediaTrackInfo getVideoTrackInfo() {
        // Uses the active video format or, before there is one, the first video track found.
        return MediaTrackInfo.from(getVideoFormat(), null);
    }

    @Override
    public MediaTrackInfo getAudioTrackInfo() {
        return MediaTrackInfo.from(getAudioFormat(), null);
    }

    @Override
    public boolean selectTrack(String trackId) {
        return trackInfoHelper.selectTrack(trackId);
    }

    /**
     * Falls back to scanning the current track groups in order and taking the first format whose
     * sample MIME type is video. Returns null when there is neither an active format nor a video
     * track.
     */
    private Format getVideoFormat() {
        Format format = exoPlayer.getVideoFormat();
        if (format == null) {
            TrackGroupArray trackGroupArray = exoPlayer.getCurrentTrackGroups();
            if (trackGroupArray != null) {
                int count = trackGroupArray.length;
                if (count > 0) {
                    for (int i = 0; i < count; ++i) {
                        TrackGroup trackGroup = trackGroupArray.get(i);
                        if (trackGroup != null) {
                            if (trackGroup.length > 0) {
                                for (int j = 0; j < trackGroup.length; ++j) {
                                    Format trackFormat = trackGroup.getFormat(j);
                                    if (MimeTypes.isVideo(trackFormat.sampleMimeType)) {
                                        format = trackFormat;
                                        break;
                                    }
                                }
                            }
                        }
                        // Leaves the outer loop as soon as the inner loop finds a match.
                        if (format != null) {
                            break;
                        }
                    }
                }
            }
        }
        return format;
    }

    /**
     * Same search as getVideoFormat, for audio tracks.
     */
    private Format getAudioFormat() {
        Format format = exoPlayer.getAudioFormat();
        if (format == null) {
            TrackGroupArray trackGroupArray = exoPlayer.getCurrentTrackGroups();
            if (trackGroupArray != null) {
                int count = trackGroupArray.length;
                if (count > 0) {
                    for (int i = 0; i < count; ++i) {
                        TrackGroup trackGroup = trackGroupArray.get(i);
                        if (trackGroup != null) {
                            if (trackGroup.length > 0) {
                                for (int j = 0; j < trackGroup.length; ++j) {
                                    Format trackFormat = trackGroup.getFormat(j);
                                    if (MimeTypes.isAudio(trackFormat.sampleMimeType)) {
                                        format = trackFormat;
                                        break;
                                    }
                                }
                            }
                        }
                        if (format != null) {
                            break;
                        }
                    }
                }
            }
        }
        return format;
    }

    @Override
    public void info(String tag, String msg) {
        // The PlayerLogger methods go to Logger2, except warn and verbose, which go straight to
        // android.util.Log.
        Logger2.info(tag, msg);
    }

    @Override
    public void error(String tag, Throwable t) {
        Logger2.exception(tag, t);
    }

    public void error(String tag, String msg) {
        Logger2.error(tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    @Override
    public void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * With a progress handler the percentage goes to that handler, possibly rescaled. Without one
     * it goes to progressListener, truncated to int.
     */
    public void onBufferedProgress(float bufferedPercent) {
        BufferedProgressHandler progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            // Once the moov box is loaded it accounts for 80%, the rest maps onto 80-100
            if (!progressHandler.completed && progressHandler.moovReaded
                    && progressHandler.lastProgress >= 80.0F && bufferedPercent < 100.0F) {
                // Applies only while not completed, after the moov box is read, with the last
                // progress at 80 or more and input under 100. For example, 50 becomes 50 × 0.2 +
                // 80 = 90, while 100 passes unchanged.
                bufferedPercent = bufferedPercent * 0.19999999F + 80.0F;
                Logger2.error("QT_KernelBufferedProgressHandler", "bufferedProgress progress=" + bufferedPercent);
            }
            progressHandler.updateProgress(bufferedPercent);
        } else {
            if (progressListener != null) {
                progressListener.onBufferingUpdate(this, (int) bufferedPercent);
            }
        }
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        BufferingSource.AudioSessionListener listener = bufferListener;
        if (listener != null) {
            PlayerController controller =
                    ((QtMediaPlayer.AudioSessionAdapter) listener).getOwner().controller;
            if (controller != null) {
                controller.onBufferPercentage(audioSessionId);
            }
        }
    }

    /**
     * Stores the brand at once on the calling thread and posts the controller notification to the
     * player's thread. Always returns false.
     */
    public boolean onSniffed(String scheme, long bufferSize) {
        Logger2.info(TAG, "onSniffer brand=" + scheme + "--available=" + bufferSize);
        brand = scheme;
        handler.post(new Runnable() {
            @Override
            public void run() {
                BufferingSource.InfoListener listener = ExoMediaPlayer.this.infoListener;
                if (listener != null) {
                    PlayerController controller =
                            ((QtMediaPlayer.InfoAdapter) listener).getOwner().controller;
                    if (controller != null) {
                        controller.onSniffed(scheme, bufferSize);
                    }
                }
            }
        });
        return false;
    }

    /**
     * All work is posted to the handler. The moov size is taken only if none is recorded yet, and
     * moovReaded turns true only for a positive size; bytesTransferred then scales progress by it.
     */
    public void onMoovReaded(long moovSize, long bufferSize) {
        Logger2.info(TAG, "onMoovReaded moovSize=" + moovSize +
                "--available=" + bufferSize);
        handler.post(new Runnable() {
            @Override
            public void run() {
                BufferedProgressHandler progressHandler = ExoMediaPlayer.this.bufferedProgressHandler;
                if (progressHandler != null) {
                    Logger2.error("QT_KernelBufferedProgressHandler", "moovReaded moovSize=" + moovSize);
                    if (progressHandler.moovSize <= 0L) {
                        progressHandler.moovSize = moovSize;
                        if (moovSize > 0L) {
                            progressHandler.moovReaded = true;
                        }
                    }
                }
                BufferingSource.InfoListener listener = ExoMediaPlayer.this.infoListener;
                if (listener != null) {
                    PlayerController controller =
                            ((QtMediaPlayer.InfoAdapter) listener).getOwner().controller;
                    if (controller != null) {
                        controller.onMoovReaded(moovSize, bufferSize);
                    }
                }
            }
        });
    }

    /**
     * Posts the subtitle list to the controller on the player's thread; nothing happens without an
     * owner or a controller.
     */
    public void onSubtitleTracks(List<MediaInfo2> medias) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PlayerListener listener = ExoMediaPlayer.this.owner;
                if (listener != null) {
                    PlayerController controller = ((QtMediaPlayer) listener).controller;
                    if (controller != null) {
                        controller.onSubtitleTracks(medias);
                    }
                }
            }
        });
    }

    /**
     * Maps an error's stack trace text to a numeric code by prefix. The first matching prefix
     * wins, and text that matches none gives 99999.
     */
    private int getStatusCode(String message) {
        if (message.startsWith("com.google.android.exoplayer2.upstream.HttpDataSource$HttpDataSourceException: Unable to connect to")) {
            return 40100;
        } else if (message.startsWith("com.google.android.exoplayer2.upstream.HttpDataSource$HttpDataSourceException: java.net.SocketTimeoutException")) {
            return 40200;
        } else if (message.startsWith("com.google.android.exoplayer2.upstream.HttpDataSource$HttpDataSourceException: java.net.ProtocolException")) {
            return 40300;
        } else if (message.startsWith("com.google.android.exoplayer2.upstream.HttpDataSource$InvalidResponseCodeException: Response code")) {
            // Every HTTP response code maps to 40400; onPlayerError passes the code itself in
            // extra.
            return 40400;
        } else if (message.startsWith("com.google.android.exoplayer2.ParserException")) {
            return 10100;
        } else if (message.startsWith("java.io.EOFException")) {
            return 10200;
        } else if (message.startsWith("java.io.IOException")) {
            return 10300;
        } else if (message.startsWith("com.google.android.exoplayer2.upstream.Loader$UnexpectedLoaderException")) {
            return 10400;
        } else if (message.startsWith("com.elvino.transfer.library.player.local.exo.FileDataSourceX$FileDataSourceException")) {
            return 10500;
        } else if (message.startsWith("com.quantum.library.player.local.exo.FileDataSourceX$FileDataSourceException")) {
            return 10500;
        } else if (message.startsWith("com.google.android.exoplayer2.source.UnrecognizedInputFormatException")) {
            return 10600;
        } else if (message.startsWith("com.google.android.exoplayer2.mediacodec.MediaCodecRenderer$DecoderInitializationException")) {
            return 10800;
        } else if (message.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.native_setSurface")) {
            return 10810;
        } else if (message.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.native_flush") ||
                message.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.flush")) {
            return 10820;
        } else if (message.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.native_dequeueOutputBuffer") ||
                message.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.dequeueOutputBuffer")) {
            return 10830;
        } else if (message.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.native_dequeueInputBuffer") ||
                message.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.dequeueInputBuffer")) {
            return 10840;
        } else if (message.startsWith("android.media.MediaCodec$CodecException")) {
            return 10850;
        } else if (message.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.releaseOutputBuffer")) {
            return 10860;
        } else if (message.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.getBuffer")) {
            return 10870;
        } else if (message.startsWith("com.google.android.exoplayer2.audio.AudioSink$InitializationException")) {
            return 10910;
        } else if (message.startsWith("com.google.android.exoplayer2.audio.AudioSink$WriteException")) {
            return 10920;
        } else if (message.startsWith("com.google.android.exoplayer2.audio.AudioSink$ConfigurationException")) {
            return 10930;
        } else if (message.startsWith("com.google.android.exoplayer2.ext.ffmpeg.FfmpegDecoderException")) {
            return 20100;
        } else if (message.startsWith("com.google.android.exoplayer2.mediacodec.MediaCodecUtil$DecoderQueryException")) {
            return 11200;
        } else if (message.startsWith("UnsupportedAudioFormat")) {
            return 11300;
        } else if (message.startsWith("java.io.FileNotFoundException")) {
            return 11400;
        } else if (message.startsWith("java.lang.NullPointerException")) {
            return 11500;
        } else if (message.startsWith("java.lang.IndexOutOfBoundsException")) {
            return 11600;
        } else if (message.startsWith("com.google.android.exoplayer2.upstream.Loader$OutOfMemeryException")) {
            return 11700;
        } else if (message.startsWith("com.google.android.exoplayer2.ext.vp9.VpxDecoderException")) {
            return 30100;
        } else if (message.startsWith("com.google.android.exoplayer2.mediacodec.MediaCodecRenderer$HarddecodingModelException")) {
            return 50100;
        } else {
            return 99999;
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height,
                  int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
        // Forwards width, height and unapplied rotation; the pixel ratio is only logged.
        // videoSizeListener must be set before the first size event.
        Logger2.debug(TAG, "onVideoSizeChanged width=" + width +
                ", height=" + height +
                ", unAppliedRotationDegrees=" + unAppliedRotationDegrees +
                ", pixelWidthHeightRatio=" + pixelWidthHeightRatio);
        videoSizeListener.onVideoSizeChanged(this, width, height, unAppliedRotationDegrees);
    }

    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format inputFormat, DecoderReuseEvaluation evaluation) {
        // When the owner has no video size yet and the new format has positive dimensions, the
        // surface layout is updated. Then the output-format handling runs, which may perform a
        // pending seek.
        Logger2.debug(TAG, "onVideoInputFormatChanged");
        BufferingSource.InfoListener listener = infoListener;
        if (listener != null) {
            QtMediaPlayer player = ((QtMediaPlayer.InfoAdapter) listener).getOwner();
            Logger2.info(player.tag, "onVideoInputFormatChanged");
            if ((player.videoWidth == 0 || player.videoHeight == 0)
                    && inputFormat.width > 0 && inputFormat.height > 0) {
                SurfaceProvider surfaceContainer = player.surfaceContainer;
                if (surfaceContainer != null) {
                    surfaceContainer.updateVideoLayout();
                }
            }
        }
        onVideoOutputFormatChanged();
    }

    @Override
    public void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation evaluation) {
        // Input and output format changes are handled alike.
        onAudioOutputFormatChanged();
    }

    public void onVideoOutputFormatChanged() {
        // Marks the owner's video format as known and performs any seek deferred until then. A
        // nonzero seekWhenPrepared is applied through the owner's seekTo and cleared only when
        // that returns true, so a refused seek is tried again on the next format change.
        Logger2.debug(TAG, "onVideoOutputFormatChanged");
        BufferingSource.InfoListener listener = infoListener;
        if (listener != null) {
            QtMediaPlayer player = ((QtMediaPlayer.InfoAdapter) listener).getOwner();
            Logger2.info(player.tag,
                    "onVideoOutputFormatChanged mSeekWhenPrepared2=" + player.seekWhenPrepared);
            player.videoOutputFormatChanged = true;
            int seekWhenPrepared = player.seekWhenPrepared;
            if (seekWhenPrepared != 0 && player.seekTo(seekWhenPrepared)) {
                player.seekWhenPrepared = 0;
            }
        }
    }

    public void onAudioOutputFormatChanged() {
        // Same as the video path, except the deferred seek runs only while the owner's
        // selectedAudioTrack is -1.
        Logger2.debug(TAG, "onAudioOutputFormatChanged");
        BufferingSource.InfoListener listener = infoListener;
        if (listener != null) {
            QtMediaPlayer player = ((QtMediaPlayer.InfoAdapter) listener).getOwner();
            Logger2.info(player.tag, "onAudioOutputFormatChanged");
            player.audioOutputFormatChanged = true;
            int seekWhenPrepared = player.seekWhenPrepared;
            if (seekWhenPrepared != 0 && player.selectedAudioTrack == -1 && player.seekTo(seekWhenPrepared)) {
                player.seekWhenPrepared = 0;
            }
        }
    }

    public void onPrepared() {
        // Raised from onPlayerStateChanged on the first ready state after each prepareAsync.
        Logger2.info(TAG, "onPrepared");
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        // Sends info code 3 and completes any pending seek; the progress handler branch only logs.
        Logger2.info(TAG, "onRenderedFirstFrame");
        if (infoListener != null) {
            infoListener.onInfo(this, 3, 0);
        }
        finishSeek();
        if (bufferedProgressHandler != null) {
            Logger2.debug("QT_KernelBufferedProgressHandler",
                    "renderedFirstFrame mLastProgress=" + bufferedProgressHandler.lastProgress);
        }
    }

    @Override
    public void onAudioPositionAdvancing(EventTime eventTime, long playoutStartSystemTimeMs) {
        // Sends info code 4 each time audio starts advancing; it completes a seek only when
        // audioFrameWaiting is set.
        if (infoListener != null) {
            infoListener.onInfo(this, 4, 0);
        }
        if (audioFrameWaiting) {
            Logger2.info(TAG, "onAudioRenderFirstFrame...");
            finishSeek();
        }
    }

    public void onDecoderInit(long elapsedRealtimeMs, long initializationMs,
                  long decoderCreationMs, long decoderInitializedMs, int decodeIndex) {
        // Passes the decoder timings to the controller unchanged.
        Logger2.debug(TAG, "onDecodeIniton");
        if (infoListener != null) {
            PlayerController controller =
                    ((QtMediaPlayer.InfoAdapter) infoListener).getOwner().controller;
            if (controller != null) {
                controller.onDecoderInit(elapsedRealtimeMs, initializationMs,
                        decoderCreationMs, decoderInitializedMs, decodeIndex);
            }
        }
    }

    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs,
                                          long initializationDurationMs) {
        // Both decoder callbacks drop the name and timestamp and pass on only the track type and
        // the init duration.
        onDecoderInitialized(C.TRACK_TYPE_VIDEO, initializationDurationMs);
    }

    @Override
    public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs,
                                          long initializationDurationMs) {
        onDecoderInitialized(C.TRACK_TYPE_AUDIO, initializationDurationMs);
    }

    public void onDecoderInitialized(int decoderType, long decoderInitialLatencyMs) {
        Logger2.debug(TAG, "onDecodeIniton");
        if (infoListener != null) {
            PlayerController controller =
                    ((QtMediaPlayer.InfoAdapter) infoListener).getOwner().controller;
            if (controller != null) {
                controller.onDecoderInitialized(decoderType, decoderInitialLatencyMs);
            }
        }
    }

    public void onHardwareEnabled() {
        // Passed through to the controller when the info listener and controller exist.
        Logger2.debug(TAG, "hardwareEable");
        if (infoListener != null) {
            PlayerController controller =
                    ((QtMediaPlayer.InfoAdapter) infoListener).getOwner().controller;
            if (controller != null) {
                controller.onHardwareEnabled();
            }
        }
    }

    /**
     * Initialization is not reported; only start, bytes and end are.
     */
    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    }

    @Override
    public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        // Arrives on a loading thread; only the spec and the network flag go on to the player's
        // thread.
        handler.post(() -> transferStarted(dataSpec, isNetwork));
    }

    public void transferStarted(DataSpec dataSpec, boolean isNetwork) {
        // Logged only while the player is buffering (state 2).
        if (exoPlayer.getPlaybackState() == 2) {
            Logger2.debug(TAG, "onTransferStart isNetwork=" + isNetwork);
        }
        ProgressTimer timer = progressTimer;
        // Starts the timer on the first network transfer only: running guards against a second
        // start, and the first tick comes after 1000 ms.
        if (timer != null && isNetwork) {
            if (!timer.running) {
                timer.running = true;
                timer.handler.postDelayed(timer.tickRunnable, 1000L);
                timer.startTime = System.currentTimeMillis();
            }
        }

        if (infoListener != null) {
            // The controller gets the URI scheme, or "" when there is no spec.
            String scheme = dataSpec != null ? dataSpec.uri.getScheme() : "";
            QtMediaPlayer player = ((QtMediaPlayer.InfoAdapter) infoListener).getOwner();
            Logger2.info(player.tag, "onTransferStart isNetwork=" + isNetwork + " scheme=" + scheme);
            PlayerController controller = player.controller;
            if (controller != null) {
                controller.onTransferStart(isNetwork, scheme);
            }
        }
    }

    @Override
    public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        // Posted to the player's thread like the start event.
        handler.post(() -> transferEnded(isNetwork));
    }

    public void transferEnded(boolean isNetwork) {
        Logger2.debug(TAG, "onTransferEnd isNetwork=" + isNetwork);
        if (infoListener != null) {
            PlayerController controller =
                    ((QtMediaPlayer.InfoAdapter) infoListener).getOwner().controller;
            if (controller != null) {
                controller.onTransferEnd(isNetwork);
            }
        }
    }

    @Override
    public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        // Posted to the player's thread; the source and spec are not passed on.
        handler.post(() -> bytesTransferred(isNetwork, bytesTransferred));
    }

    /**
     * Adds the count to the timer's and the progress handler's totals, then passes it to the
     * controller.
     */
    public void bytesTransferred(boolean isNetwork, int bytesTransferred) {
        if (progressTimer != null) {
            progressTimer.transferredBytes += (long) bytesTransferred;
        }

        BufferedProgressHandler progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            long transferred = progressHandler.transferredBytes + bytesTransferred;
            progressHandler.transferredBytes = transferred;
            long moovSize = progressHandler.moovSize;
            // Until the moov box is loaded, its download drives the first 80% of the progress
            if (moovSize > 0L) {
                if (transferred <= moovSize) {
                    // While a moov size is recorded, progress is the downloaded share of it scaled
                    // to 80: with moovSize 1000 and 500 bytes so far, 500 × 0.8 × 100 / 1000 = 40.
                    progressHandler.updateProgress(transferred * 0.8F * 100.0F / moovSize);
                } else {
                    // Past the moov size progress stays at 80, and zeroing moovSize stops this
                    // scaling for later chunks.
                    progressHandler.updateProgress(80.0F);
                    progressHandler.moovSize = 0L;
                }
            }
        }

        if (infoListener != null) {
            PlayerController controller =
                    ((QtMediaPlayer.InfoAdapter) infoListener).getOwner().controller;
            if (controller != null) {
                controller.onBytesTransferred(isNetwork, bytesTransferred);
            }
        }
    }

    @Override
    public void onIsLoadingChanged(EventTime eventTime, boolean isLoading) {
        // Each loading change reports the current buffered percentage through onBufferedProgress,
        // then notifies the controller.
        onBufferedProgress(exoPlayer.getBufferedPercentage());
        if (infoListener != null) {
            PlayerController controller =
                    ((QtMediaPlayer.InfoAdapter) infoListener).getOwner().controller;
            if (controller != null) {
                controller.onLoadingStateChanged();
            }
        }
    }

    public boolean h() {
        return true;
    }

    public boolean s() {
        return true;
    }

    /**
     * surfaceListener must be a QtMediaPlayer.SurfaceCallbackImpl and must be set before the
     * player reports surface sizes. The same applies to onSurfaceCreated() below.
     */
    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Logger2.debug(TAG, "onSurfaceSizeChanged width=" + width + ", height=" + height);
        ((QtMediaPlayer.SurfaceCallbackImpl) surfaceListener).getOwner().onSurfaceChanged();
    }

    public void onSurfaceCreated() {
        Logger2.debug(TAG, "onSurfaceCreated");
        ((QtMediaPlayer.SurfaceCallbackImpl) surfaceListener).getOwner().onSurfaceCreated();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Logger2.debug(TAG, "onPlaybackParametersChanged pitch=" + playbackParameters.pitch);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        PlayerListener listener = owner;
        if (listener != null) {
            PlayerController controller = ((QtMediaPlayer) listener).controller;
            if ((controller != null ? controller.getCurrState() : -1) == 6) {
                return;
            }
        }

        if (bufferedProgressHandler != null) {
            bufferedProgressHandler.stopProgress();
        }
        Logger2.debug(TAG, "onPlayerError mSeekHandler SeekState=" + seekState.retryCount + "--LastPosition=" + seekState.lastSeekTime);
        // A failed seek falls back to the position before the seek
        if (seekState.retryCount == 1) {
            // Needs a recorded fallback; after an earlier rollback lastSeekTime is -1, and the
            // error goes on to the listener instead.
            long lastSeekTime = seekState.lastSeekTime;
            if (lastSeekTime >= 0L) {
                exoPlayer.seekTo(lastSeekTime);
                // The error leaves the player idle, so it is prepared again to resume from there.
                exoPlayer.prepare();
                // Clearing both fields blocks a second rollback until finishSeek records a
                // position again.
                seekState.retryCount = 0;
                seekState.lastSeekTime = -1;
                return;
            }
        }
        int type = error.type;
        // extra starts as the failing renderer's index.
        int extra = error.rendererIndex;
        String message;
        // Type 3 leaves the message empty, which getStatusCode maps to 99999.
        switch (type) {
            // The message is the full stack trace text, which getStatusCode matches by prefix.
            case ExoPlaybackException.TYPE_SOURCE:
                error.getSourceException().printStackTrace();
                message = Logger2.stackTraceToString(error.getSourceException());
                // For a source error, extra becomes the HTTP response code when there is one.
                if (error.getSourceException() instanceof HttpDataSource.InvalidResponseCodeException) {
                    extra = ((HttpDataSource.InvalidResponseCodeException) error.getSourceException()).responseCode;
                }
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                error.getRendererException().printStackTrace();
                message = Logger2.stackTraceToString(error.getRendererException());
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                error.getUnexpectedException().printStackTrace();
                message = Logger2.stackTraceToString(error.getUnexpectedException());
                break;
            default:
                message = "";
                break;
        }

        int errorCode = getStatusCode(message);
        Logger2.error(TAG, "onPlayerError type=" + error.type + ", rendererIndex=" + error.rendererIndex + ", extra=" + extra + ", errCode=" + errorCode + ", msg=" + message);
        // Called without a null check, so errorListener must be set.
        errorListener.onError(this, type, extra, message, errorCode);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Logger2.debug(TAG, "onPlayerStateChanged playWhenReady=" + playWhenReady +
                ", playbackState=" + playbackState);
        switch (playbackState) {
            case 2: {
                int percentage = getBufferPercentage();
                if (bufferedProgressHandler != null) {
                    bufferedProgressHandler.bufferingStart();
                }
                if (infoListener != null) {
                    infoListener.onInfo(this, 701, percentage);
                }
                Logger2.debug(TAG, "onPlayerStateChanged BUFFERING_START bufferPercentage=" + percentage);
                break;
            }
            case 4: {
                // completionListener must be a QtMediaPlayer.CompletionAdapter; the cast is
                // unchecked.
                PlayerController controller =
                        ((QtMediaPlayer.CompletionAdapter) completionListener).getOwner().controller;
                if (controller != null) {
                    controller.onPlaybackCompleted();
                }
                break;
            }
            case 3: {
                int percentage = getBufferPercentage();
                if (bufferedProgressHandler != null) {
                    bufferedProgressHandler.bufferingEnd();
                }
                if (infoListener != null) {
                    infoListener.onInfo(this, 702, percentage);
                }
                Logger2.debug(TAG, "onPlayerStateChanged BUFFERING_END bufferPercentage=" + percentage);
                if (!preparedReported) {
                    preparedReported = true;
                    onPrepared();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Logger2.debug(TAG, "onTracksChanged");
        if (infoListener != null && trackInfoHelper.hasVideoTrack()) {
            boolean trackChanged = true;
            if (!tracksReported) {
                trackInfoHelper.isTrackAvailable("00");
                tracksReported = true;
            }
            BufferingSource.InfoListener listener = infoListener;
            boolean hasText = trackInfoHelper.hasTextTrack();
            TrackGroup2 trackGroups1 = trackInfoHelper.getTrackGroups();
            int newPlayerType = getPlayerType();
            if (playerType != newPlayerType) {
                playerType = newPlayerType;
            } else {
                trackChanged = false;
            }
            QtMediaPlayer player = ((QtMediaPlayer.InfoAdapter) listener).getOwner();
            Logger2.info(player.tag, "onTracksChanged");
            PlayerStrategy settings = player.playerFactory;
            if (settings != null) {
                BufferingSource current = player.player;
                if (current != null) {
                    int currentType = current.getPlayerType();
                    // Keeps the strategy's stored type in step with the live player.
                    if (settings.playerType != currentType) {
                        settings.playerType = currentType;
                    }
                }
            }
            PlayerController controller = player.controller;
            if (controller != null) {
                controller.onTracksChanged(hasText, trackGroups1, trackChanged);
            }
        }
    }

    @Override
    public void onCues(List<Cue> cues) {
        // Null or empty lists are dropped, so clearing the cues sends nothing. Each library Cue is
        // copied field for field into a SubtitleCue.
        if (cues != null && !cues.isEmpty()) {
            ArrayList<SubtitleCue> subtitleCues = new ArrayList<>();
            for (Cue cue : cues) {
                subtitleCues.add(new SubtitleCue(cue.text, cue.textAlignment, cue.bitmap,
                        cue.line, cue.lineType, cue.lineAnchor, cue.position, cue.positionAnchor, cue.textSizeType,
                        cue.textSize, cue.size, cue.bitmapHeight, cue.windowColorSet, cue.windowColor));
            }
            // infoListener must be a QtMediaPlayer.InfoAdapter here.
            PlayerController controller =
                    ((QtMediaPlayer.InfoAdapter) infoListener).getOwner().controller;
            if (controller != null) {
                controller.onSubtitleCues(subtitleCues);
            }
        }
    }
}
