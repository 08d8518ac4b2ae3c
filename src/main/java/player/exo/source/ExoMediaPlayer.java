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

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import app.common.util.CommonUtilsKt;
import app.encrypt.EncryptInfo;
import app.log2.BitmapCapture;
import app.log2.Logger2;
import app.player.qt.BufferingSource;
import app.player.qt.PlaybackStats;
import app.player.qt.PlayerSettings;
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
import e.k.a.c.a0_2;
import e.k.a.c.b0;
import e.k.a.c.c0;
import e.k.a.c.i1.u_2;
import e.k.a.c.i1.x_2;
import e.k.a.c.j0;
import e.k.a.c.k0;
import e.k.a.c.l0;
import e.k.a.c.m0;
import e.k.a.c.m1.e0;
import e.k.a.c.n0;
import e.k.a.c.n1.v_2;
import e.k.a.c.p0;
import e.k.a.c.s0;
import e.k.a.c.u0;
import e.k.a.c.w_2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Adapts the player built in the constructor to BufferingSource and registers itself for that
 * player's callbacks. The owner and the listeners set here are cast to QtMediaPlayer or one of its
 * adapter types inside callbacks, so any other implementation throws ClassCastException there.
 */
public class ExoMediaPlayer implements
        BufferingSource,
        m0.a,
        v_2,
        e.k.a.c.w0.c,
        e.k.a.c.x0.n_2,
        e.k.a.c.j1.j,
        e.k.a.c.d1.x.g,
        PlayerLogger {

    private static final String TAG = "QT_ExoMediaPlayer";

    public Context context;
    public s0 exoPlayer;
    public Handler handler;
    /**
     * Volume from before the last mute. 0 or below makes unmute use 1.0.
     */
    public float savedVolume = 0.0F;
    public BufferedProgressHandler bufferedProgressHandler;
    public ProgressTimer progressTimer;
    public ExoMediaSource sourceConfig;
    public PlayerListener owner;
    public u_2 mediaSource;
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
     * retryCount 0 means no seek pending and 1 means a seek pending. lastSeekTime is the position
     * onPlayerError falls back to, and -1 means there is none.
     */
    public PlaybackStats seekState;
    public int playerType;
    public TrackInfoHelper trackInfoHelper;
    /**
     * When true, the first audio frame also closes the seek window through finishSeek.
     */
    public boolean audioFrameWaiting = false;
    public boolean tracksReported = false;

    /**
     * Builds and wires the player. playerType 1004 selects decode mode 1 and any other value
     * selects mode 2. With autoBuffer false, bufferedProgressHandler stays null, and every method
     * that uses it skips it.
     */
    public ExoMediaPlayer(Context context, int playerType, boolean autoBuffer) {
        // Only one player instance receives the library's log callbacks
        WeakReference<PlayerLogger> previousLogger = e.k.a.c.m1.o_2.b;
        if (previousLogger != null) {
            previousLogger.clear();
            e.k.a.c.m1.o_2.b = null;
        }
        // Held weakly so the static slot does not keep this instance reachable. release clears the
        // slot.
        e.k.a.c.m1.o_2.b = new WeakReference<>(this);
        e.k.a.c.m1.o_2.a_5 = false;
        this.context = context;
        this.playerType = playerType;
        Handler handler = this.handler = new Handler(e0.a());
        if (autoBuffer) {
            bufferedProgressHandler = new BufferedProgressHandler(this, handler);
        }
        progressTimer = new ProgressTimer(this.handler);
        e.k.a.c.k1.a.d trackSelectionFactory = new e.k.a.c.k1.a.d();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        trackSelector.a(new DefaultTrackSelector.d().a());

        // Create the player
        int decodeMode = playerType == 1004 ? 1 : 2;
        w_2 renderersFactory = new w_2(this.context);
        renderersFactory.b = decodeMode;
        renderersFactory.e_4 = null;
        ExoLoadControl loadControl = new ExoLoadControl();
        Looper looper = e0.a();
        e.k.a.c.w0.a analyticsCollector = new e.k.a.c.w0.a(e.k.a.c.m1.f.a);
        e.k.a.c.l1.s_2 bandwidthMeter = e.k.a.c.l1.s_2.a(context);
        s0 player = new s0(context, renderersFactory, trackSelector,
                loadControl, null, bandwidthMeter, analyticsCollector, e.k.a.c.m1.f.a, looper);
        this.exoPlayer = player;
        player.q();
        player.c.h.addIfAbsent(new e.k.a.c.r_2.a(this));
        this.exoPlayer.f.add(this);
        e.k.a.c.m1.l eventLogger = new e.k.a.c.m1.l(trackSelector, this);
        this.exoPlayer.q();
        this.exoPlayer.m.a.add(eventLogger);
        this.exoPlayer.g.add(this);
        // Forwards any cues the player already holds, so this listener starts from the current
        // list.
        if (!this.exoPlayer.E.isEmpty()) {
            b(this.exoPlayer.E);
        }
        this.exoPlayer.h.add(this);
        trackInfoHelper = new TrackSelectorWrapper(this.exoPlayer, trackSelector);
        seekState = new PlaybackStats();
    }

    /**
     * Closes the window opened by seekTo and runs on the first rendered frame, or on the first
     * audio frame when audioFrameWaiting is set. If a seek is pending, its target becomes the last
     * good position and retryCount returns to 0, so a later error no longer rewinds.
     */
    public final void finishSeek() {
        a0_2 player = this.exoPlayer.c;
        if (player != null) {
            b0 internalPlayer = player.f;
            if (internalPlayer != null) {
                internalPlayer.L = true;
            }
        }
        seekState.lastSeekTime = getCurrentPosition();
        PlaybackStats stats = seekState;
        // The write of 2 is overwritten by 0 two lines later. Only the final 0 is visible to
        // seekTo and onPlayerError.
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
        // Only states 2 and 3 can count as playing. In onPlayerStateChanged these are the
        // buffering start and end states, and state 4 is completion.
        int state = exoPlayer.getPlaybackState();
        if (state > 1 && state < 4) {
            return exoPlayer.c();
        }
        return false;
    }

    @Override
    public void start() {
        Logger2.debug(TAG, "start");
        exoPlayer.b(true);
    }

    @Override
    public void pause() {
        Logger2.debug(TAG, "pause");
        exoPlayer.b(false);
    }

    @Override
    public int getPlayerType() {
        e.k.a.c.u_2 audioFormatInfo = exoPlayer.n();
        // Until n() returns a value, the configured playerType is returned. After that, a c of 17
        // maps to 1004 and any other value maps to 1008.
        return audioFormatInfo == null ? playerType : 17 == audioFormatInfo.c ? 1004 : 1008;
    }

    @Override
    public int getDuration() {
        s0 player = this.exoPlayer;
        player.q();
        return (int) player.c.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        long ms = exoPlayer.a();
        if (ms < 0L) {
            return 0;
        }
        return (int) ms;
    }

    /**
     * Negative targets are clamped to 0. The call opens a seek window: retryCount becomes 1 and
     * elapsedTime holds the target until finishSeek or onPlayerError closes it.
     */
    @Override
    public void seekTo(int msec) {
        Logger2.debug(TAG, "seekTo mSeekHandler msec=" + msec + "--CurrentPosition=" + getCurrentPosition());
        if (msec < 0) {
            msec = 0;
        }
        if (bufferedProgressHandler != null) {
            bufferedProgressHandler.seek();
        }
        // A fall-back position is recorded only when no earlier seek is still pending, so a chain
        // of quick seeks keeps the position from before the first one. A lastSeekTime of -1, left
        // by an error fall-back, also blocks this until finishSeek stores a position again.
        if ((seekState.lastSeekTime >= 0L) && (seekState.retryCount == 0)) {
            seekState.lastSeekTime = getCurrentPosition();
        }
        // Captured before the seek call so the controller gets the position being left, not the
        // target.
        int seekBefore = getCurrentPosition();
        m0 player = exoPlayer;
        long position = msec;
        player.a(player.e(), position);
        if (owner != null) {
            PlayerController controller = ((QtMediaPlayer) owner).controller;
            if (controller != null) {
                controller.onSeekStarted(msec, seekBefore);
            }
        }
        // Cleared here and set again by finishSeek, so L is false for exactly the span of the seek
        // window.
        a0_2 playerImpl = this.exoPlayer.c;
        if (playerImpl != null) {
            b0 internalPlayer = playerImpl.f;
            if (internalPlayer != null) {
                internalPlayer.L = false;
            }
        }
        seekState.elapsedTime = position;
        seekState.retryCount = 1;
    }

    @Override
    public int getVideoWidth() {
        // For a rotation of 90 or 270, width and height are swapped, so the values follow the
        // displayed orientation.
        Format format = exoPlayer.q;
        if (format != null) {
            if (format.x == 90
                    || format.x == 270) {
                return format.v;
            } else {
                Logger2.debug(TAG, "getVideoWidth width=" + format.u);
                return format.u;
            }
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        Format format = exoPlayer.q;
        if (format != null) {
            if (format.x == 90
                    || format.x == 270) {
                return format.u;
            } else {
                Logger2.debug(TAG, "getVideoHeight height=" + format.v);
                return format.v;
            }
        }
        return 0;
    }

    @Override
    public boolean hasVideoFormat() {
        Format format = exoPlayer != null ? exoPlayer.q : null;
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
            timer.running = false;
            timer.handler.removeCallbacks(timer.tickRunnable);
        }
        s0 player = this.exoPlayer;
        player.q();
        e.k.a.c.p_2 noisyReceiver = player.n;
        if (noisyReceiver.c) {
            noisyReceiver.a.unregisterReceiver(noisyReceiver.b);
            noisyReceiver.c = false;
        }
        player.o.a(true);
        player.p_3.a = false;
        a0_2 playerImpl = player.c;
        e.k.a.c.m1.o_2.c("ExoPlayerImpl",
                "Release " + Integer.toHexString(System.identityHashCode(playerImpl)) + " ["
                        + "ExoPlayerLib/2.11.1" + "] [" + e0.e_4 + "] [" + c0.a() + "]");
        playerImpl.f.i();
        playerImpl.e_4.removeCallbacksAndMessages(null);
        playerImpl.t = playerImpl.a(false, false, false, 1);
        player.o();
        Surface surface = player.s;
        if (surface != null) {
            if (player.t) {
                surface.release();
            }
            player.s = null;
        }
        u_2 source = player.D;
        if (source != null) {
            source.a(player.m);
            player.D = null;
        }
        if (player.H) {
            throw new NullPointerException();
        }
        player.l_2.a(player.m);
        player.E = Collections.emptyList();
        player.I = true;
        WeakReference<PlayerLogger> loggerRef = e.k.a.c.m1.o_2.b;
        if (loggerRef != null) {
            loggerRef.clear();
            e.k.a.c.m1.o_2.b = null;
        }
    }

    /**
     * Unlike release, the player stays usable and mediaSource is kept, so prepareAsync can run
     * again without a new setDataSource.
     */
    @Override
    public void reset() {
        s0 player = this.exoPlayer;
        player.q();
        a0_2 playerImpl = player.c;
        j0 playbackInfo = playerImpl.a(true, true, true, 1);
        playerImpl.o++;
        b0 internalPlayer = playerImpl.f;
        e.k.a.c.m1.o_2.c("ExoPlayerImplInternal", "stop");
        internalPlayer.g.a(6, 1, 0).sendToTarget();
        playerImpl.a(playbackInfo, false, 4, 1, false);
        u_2 source = player.D;
        if (source != null) {
            source.a(player.m);
            player.m.l();
            player.D = null;
        }
        player.o.a(true);
        player.E = Collections.emptyList();
    }

    @Override
    public void setProgressListener(BufferingSource.BufferingListener progressListener) {
        this.progressListener = progressListener;
        if (bufferedProgressHandler != null) {
            bufferedProgressHandler.setProgressListener(progressListener);
        }
    }

    /**
     * A single URI that passes e0.b and has stored info with length above 0 becomes two
     * concatenated sources, video first and audio second. Several URIs are concatenated in array
     * order. An empty array reaches buildConcatenatedSource and yields a source with no children.
     */
    @Override
    public void setDataSource(Uri[] uri, Map<String, String> headers) {
        if (uri.length == 1) {
            if (e0.b(uri[0])) {
                EncryptInfo info = CommonUtilsKt.loadMediaInfo(uri[0].getPath(), context);
                // Must be assigned before any source is built, because createMediaSource marks
                // each source encrypted from cacheInfo. It is replaced only on this path, so other
                // paths see the value from an earlier call.
                cacheInfo = info;
                if (info != null && info.length > 0) {
                    Uri video = Uri.parse(uri[0].toString() + ".ENCRYPT_VIDEO_SUFFIX");
                    Uri audio = Uri.parse(uri[0].toString() + ".ENCRYPT_AUDIO_SUFFIX");
                    mediaSource = buildConcatenatedSource(new Uri[]{video, audio}, headers);
                    return;
                }
            }
            mediaSource = createMediaSource(uri[0], headers);
        } else {
            mediaSource = buildConcatenatedSource(uri, headers);
        }
    }

    /**
     * sourceConfig is overwritten per child, so afterwards it refers to the config of the last
     * URI.
     */
    public final u_2 buildConcatenatedSource(Uri[] uris, Map<String, String> headers) {
        u_2[] mediaSources = new u_2[uris.length];
        for (int i = 0; i < uris.length; ++i) {
            mediaSources[i] = createMediaSource(uris[i], headers);
        }
        return new x_2(mediaSources);
    }

    /**
     * Caching is enabled only for a non-null scheme that isCacheableScheme accepts and for URIs
     * outside the local proxy. The null check comes after the cache log, so a null URI logs
     * cacheEnable=false and then throws. A type of 2 from e0.a builds an HlsMediaSource, and every
     * other type builds an extractor source.
     */
    public final u_2 createMediaSource(Uri uri, Map<String, String> headers) {
        ExoMediaSource source = new ExoMediaSource();
        this.sourceConfig = source;
        source.cacheFactory = cacheFactory;
        source.infoListener = infoListener;
        source.player = this;
        EncryptInfo info = this.cacheInfo;
        boolean cacheEnable = false;
        source.encrypted = info != null;
        ExoMediaSource config = this.sourceConfig;
        Context context = this.context;
        if (uri != null) {
            String scheme = uri.getScheme();
            // Local proxy streams are never cached
            if (scheme != null && !uri.toString().startsWith("http://127.0.0.1")) {
                cacheEnable = CommonUtilsKt.isCacheableScheme(scheme);
            }
        }
        e.k.a.c.m1.o_2.a("ExoMediaSource", "cacheEnable=" + cacheEnable);
        if (context == null || uri == null) {
            throw new NullPointerException("Context or Uri is null...");
        }
        config.uri = uri;
        e.k.a.c.i1.l result;
        if (e0.a(uri) != 2) {
            e.k.a.c.l1.n_2.a dataSourceFactory =
                    config.buildDataSourceFactory(context.getApplicationContext(), cacheEnable, headers);
            ExoLoadErrorPolicy errorPolicy = new ExoLoadErrorPolicy();
            ExoExtractorsFactory extractorsFactory = new ExoExtractorsFactory();
            extractorsFactory.setMediaSource(config);
            p.a.a.a.b.b(true);
            ExoExtractorMediaSource extractorSource = new ExoExtractorMediaSource(uri, dataSourceFactory,
                    extractorsFactory, errorPolicy, null, 1048576, null);
            result = extractorSource;
            // Links the extractor source back to the same config that the extractors factory
            // received.
            extractorSource.progressiveSource.exoMediaSource = config;
        } else {
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(
                    config.buildDataSourceFactory(context.getApplicationContext(), cacheEnable, headers));
            e.k.a.c.i1.i0.i extractorFactory;
            e.k.a.c.l1.w_2 loadErrorPolicy;
            result = new HlsMediaSource(uri, extractorFactory = factory.a, factory.b, factory.e_4, factory.f,
                    loadErrorPolicy = factory.g, factory.d.a(extractorFactory, loadErrorPolicy, factory.c_3),
                    false, factory.h, false, null, null);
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
    public void setStatusListener(BufferingSource.OnSeekCompleteListener onSeekCompleteListener) {
    }

    @Override
    public int getBufferPercentage() {
        return exoPlayer.k();
    }

    @Override
    public int getLastProgress() {
        if (bufferedProgressHandler != null) {
            return (int) bufferedProgressHandler.lastProgress;
        }
        return 0;
    }

    /**
     * A holder whose surface is missing or invalid is treated like no holder, at size 0×0. The
     * callback is still added, so later surface changes reach player.e_4.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
        Logger2.debug(TAG, "setDisplay");
        s0 player = this.exoPlayer;
        player.q();
        player.o();
        if (holder != null) {
            player.m();
        }
        player.u = holder;
        if (holder == null) {
            player.a(null, false, null, null);
            player.a(0, 0);
        } else {
            holder.addCallback(player.e_4);
            Surface surface = holder.getSurface();
            if (surface != null && surface.isValid()) {
                player.a(surface, false, holder, null);
                Rect surfaceFrame = holder.getSurfaceFrame();
                player.a(surfaceFrame.width(), surfaceFrame.height());
                player.b(surfaceFrame.width(), surfaceFrame.height());
            } else {
                player.a(null, false, null, null);
                player.a(0, 0);
            }
        }
    }

    @Override
    public void releaseDisplay() {
        Logger2.debug(TAG, "releaseDisplay");
        s0 player = this.exoPlayer;
        player.q();
        player.o();
        player.a(null, false, null, null);
        player.a(0, 0);
    }

    /**
     * Any SurfaceTextureListener already on the view is replaced. If the texture is not yet
     * available, the player gets no surface here. The view is kept for captureFrame.
     */
    @Override
    public void setVideoTextureView(TextureView view) {
        Logger2.debug(TAG, "setVideoTextureView textureView=" + view);
        this.textureView = view;
        s0 player = this.exoPlayer;
        player.q();
        player.o();
        if (view != null) {
            player.m();
        }
        player.v = view;
        if (view == null) {
            player.a(null, true, null, null);
            player.a(0, 0);
        } else {
            if (view.getSurfaceTextureListener() != null) {
                e.k.a.c.m1.o_2.d("SimpleExoPlayer", "Replacing existing SurfaceTextureListener.");
            }
            view.setSurfaceTextureListener(player.e_4);
            SurfaceTexture surfaceTexture;
            if (view.isAvailable()) {
                surfaceTexture = view.getSurfaceTexture();
            } else {
                surfaceTexture = null;
            }
            player.J = surfaceTexture;
            if (surfaceTexture == null) {
                player.a(null, true, null, null);
                player.a(0, 0);
            } else {
                player.a(new Surface(player.J), true, null, player.J);
                player.a(view.getWidth(), view.getHeight());
                player.b(view.getWidth(), view.getHeight());
            }
        }
    }

    /**
     * Releases only the SurfaceTexture held in J and leaves the player's other state as it is.
     */
    @Override
    public void releaseTexture() {
        Logger2.info(TAG, "releaseTexture");
        s0 player = this.exoPlayer;
        if (player != null) {
            e.k.a.c.m1.o_2.c("SimpleExoPlayer", "releaseTexture");
            SurfaceTexture texture = player.J;
            if (texture != null) {
                texture.release();
                player.J = null;
            }
        }
    }

    /**
     * true sends mode 1 and false sends mode 0. An unchanged mode sends nothing and notifies no
     * one.
     */
    @Override
    public void setLooping(boolean looping) {
        Logger2.debug(TAG, "isLooping=" + looping);
        s0 player = this.exoPlayer;
        if (player != null) {
            player.q();
            a0_2 playerImpl = player.c;
            if (playerImpl.m != (looping ? 1 : 0)) {
                playerImpl.m = looping ? 1 : 0;
                playerImpl.f.g.a(12, looping ? 1 : 0, 0).sendToTarget();
                playerImpl.a(new e.k.a.c.n_2(looping ? 1 : 0));
            }
        }
    }

    /**
     * Example: at volume 0.6, mute saves 0.6 and unmute restores 0.6. Muting twice saves 0, so the
     * next unmute restores 1.0, as does any saved value that is not above 0.
     */
    @Override
    public void setMute(boolean mute) {
        s0 player = this.exoPlayer;
        if (player != null) {
            if (mute) {
                savedVolume = player.C;
                player.a(0.0F);
            } else {
                float volume = savedVolume;
                player.a(!(volume > 0.0F) ? 1.0F : volume);
            }
        }
    }

    @Override
    public void setRendererVolume(int rendererIndex, float rendererVolume) {
        s0 player = this.exoPlayer;
        if (player != null) {
            e.k.a.c.x0.u_2 volumeInfo = new e.k.a.c.x0.u_2(rendererIndex, rendererVolume);
            player.q();
            for (p0 renderer : player.b_4) {
                // Only audio renderers receive the volume message
                if (renderer.p() == 1) {
                    n0 message = player.c.a(renderer);
                    message.a(5);
                    p.a.a.a.b.b(!message.j);
                    message.e = volumeInfo;
                    message.c();
                }
            }
        }
    }

    /**
     * A TextureView grab is tried only for a rotation of 0, 90, 180 or 270 and when a TextureView
     * is attached. With no video format the rotation is -1, and the frame always comes from
     * BitmapCapture. An OutOfMemoryError during the grab also falls back to BitmapCapture.
     */
    @Override
    public Bitmap captureFrame(String path, long timeMsec) {
        s0 player = this.exoPlayer;
        Bitmap bitmap = null;
        Format format =
                player != null ? player.q : null;
        int rotation = format != null ? format.x : -1;
        if (rotation == 90 || rotation == 270 || rotation == 0 || rotation == 180) {
            if (textureView != null) {
                try {
                    bitmap = textureView.getBitmap();
                } catch (OutOfMemoryError err) {
                    Logger2.error(TAG, "textureView.getBitmap error=" + err.toString());
                }
            }
        }
        return bitmap == null ? BitmapCapture.captureBitmap(path, timeMsec, context) : bitmap;
    }

    @Override
    public void setMoovListener(BufferingSource.MetadataListener listener) {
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

    /**
     * usage 0 gives content type 1, usages 1, 2, 4, 5 and 8 give 4, and any other usage gives 2.
     * After release this does nothing. Attributes go to renderers with p() == 1 and to audio
     * listeners only when they differ from the current B.
     */
    @Override
    public void setAudioUsage(int usage) {
        s0 player = this.exoPlayer;
        int audioUsage = e0.a(usage);
        int playerCommand = 1;
        int contentType = usage != 0
                ? usage != 1 && usage != 2 && usage != 4 && usage != 5 && usage != 8 ? 2 : 4
                : 1;
        e.k.a.c.x0.k audioAttributes = new e.k.a.c.x0.k(contentType, 0, audioUsage, 1, null);
        player.q();
        if (!player.I) {
            if (!e0.a(player.B, audioAttributes)) {
                player.B = audioAttributes;
                for (p0 renderer : player.b_4) {
                    if (renderer.p() == 1) {
                        n0 message = player.c.a(renderer);
                        message.a(3);
                        p.a.a.a.b.b(!message.j);
                        message.e = audioAttributes;
                        message.c();
                    }
                }
                for (e.k.a.c.x0.n_2 audioListener : player.g) {
                    audioListener.a(audioAttributes);
                }
            }
            e.k.a.c.q_2 audioFocusManager = player.o;
            boolean playWhenReady = player.c();
            int playbackState = player.getPlaybackState();
            focus: {
                if (!e0.a(audioFocusManager.d, null)) {
                    audioFocusManager.d = null;
                    audioFocusManager.f = 0;
                    p.a.a.a.b.a(true,
                            (Object) "Automatic handling of audio focus is only available for USAGE_MEDIA and USAGE_GAME.");
                    if (playWhenReady && (playbackState == 2 || playbackState == 3)) {
                        playerCommand = audioFocusManager.a();
                        break focus;
                    }
                }
                // Without playWhenReady the command is always -1. In state 1 with playWhenReady it
                // stays 1, and otherwise it comes from a().
                if (playbackState == 1) {
                    if (!playWhenReady) {
                        playerCommand = -1;
                    }
                } else if (playWhenReady) {
                    playerCommand = audioFocusManager.a();
                } else {
                    playerCommand = -1;
                }
            }
            player.a(player.c(), playerCommand);
        }
    }

    /**
     * Speeds outside (0, 4] are ignored without a log of the rejection. Pitch stays at 1.0, and
     * equal parameters send no message.
     */
    @Override
    public void setPlaySpeed(float speed) {
        Logger2.debug(TAG, "setPlaySpeed=" + speed);
        s0 player = this.exoPlayer;
        if (player != null && speed > 0.0F && speed <= 4.0F) {
            k0 parameters = new k0(speed, 1.0F, false);
            player.q();
            a0_2 playerImpl = player.c;
            if (!playerImpl.s.equals(parameters)) {
                playerImpl.r++;
                playerImpl.s = parameters;
                playerImpl.f.g.a(4, parameters).sendToTarget();
                playerImpl.a(new e.k.a.c.k(parameters));
            }
        }
    }

    /**
     * setDataSource must have run first, because a null mediaSource throws at source.a.
     * startWhenReady does not change the playWhenReady flag; it only chooses the flag passed as 1
     * (false) or 0 (true). Any previous source is detached before the new one is attached.
     */
    @Override
    public void prepareAsync(boolean startWhenReady) {
        Logger2.debug(TAG, "prepareAsync");
        s0 player = this.exoPlayer;
        u_2 source = mediaSource;
        int resetPosition = !startWhenReady ? 1 : 0;
        player.q();
        u_2 previousSource = player.D;
        if (previousSource != null) {
            previousSource.a(player.m);
            player.m.l();
        }
        player.D = source;
        source.a(player.d, player.m);
        e.k.a.c.q_2 audioFocusManager = player.o;
        boolean playWhenReady = player.c();
        // -1 is sent when playWhenReady is false, so preparing alone never requests focus through
        // a().
        int playerCommand = playWhenReady ? audioFocusManager.a() : -1;
        player.a(player.c(), playerCommand);
        a0_2 playerImpl = player.c;
        j0 playbackInfo = playerImpl.a(resetPosition != 0, true, true, 2);
        playerImpl.p_3 = true;
        playerImpl.o++;
        playerImpl.f.g.a.obtainMessage(0, resetPosition, 1, source).sendToTarget();
        playerImpl.a(playbackInfo, false, 4, 1, false);
    }

    @Override
    public void setBufferListener(BufferingSource.AudioSessionListener listener) {
        bufferListener = listener;
    }

    @Override
    public boolean isCached(String scheme) {
        return trackInfoHelper.isCachedTrack(scheme);
    }

    @Override
    public void setSurfaceListener(BufferingSource.OnTimedTextListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    @Override
    public MediaTrackInfo getVideoTrackInfo() {
        e.k.a.c.u_2 info = exoPlayer.n();
        return MediaTrackInfo.fromFormat(getVideoFormat(), info);
    }

    @Override
    public MediaTrackInfo getAudioTrackInfo() {
        e.k.a.c.u_2 info = exoPlayer.a(false);
        return MediaTrackInfo.fromFormat(getAudioFormat(), info);
    }

    @Override
    public boolean selectTrack(String trackId) {
        return trackInfoHelper.selectTrack(trackId);
    }

    /**
     * Falls back to the first track, across groups in order, whose p passes r_2.h. Returns null
     * when nothing matches or there are no groups.
     */
    private Format getVideoFormat() {
        Format format = exoPlayer.q;
        if (format == null) {
            exoPlayer.q();
            TrackGroupArray trackGroupArray = exoPlayer.c.t.h;
            if (trackGroupArray != null) {
                int count = trackGroupArray.a;
                if (count > 0) {
                    for (int i = 0; i < count; ++i) {
                        TrackGroup trackGroup = trackGroupArray.b[i];
                        if (trackGroup != null) {
                            if (trackGroup.a > 0) {
                                for (int j = 0; j < trackGroup.a; ++j) {
                                    Format format2 = trackGroup.b_4[j];
                                    if (e.k.a.c.m1.r_2.h(format2.p)) {
                                        format = format2;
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

    /**
     * Same search as getVideoFormat, using r_2.f and starting from r.
     */
    private Format getAudioFormat() {
        Format format = exoPlayer.r;
        if (format == null) {
            exoPlayer.q();
            TrackGroupArray trackGroupArray = exoPlayer.c.t.h;
            if (trackGroupArray != null) {
                int count = trackGroupArray.a;
                if (count > 0) {
                    for (int i = 0; i < count; ++i) {
                        TrackGroup trackGroup = trackGroupArray.b[i];
                        if (trackGroup != null) {
                            if (trackGroup.a > 0) {
                                for (int j = 0; j < trackGroup.a; ++j) {
                                    Format format2 = trackGroup.b_4[j];
                                    if (e.k.a.c.m1.r_2.f(format2.p)) {
                                        format = format2;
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
        Logger2.info(tag, msg);
    }

    @Override
    public void exception(String tag, Throwable t) {
        Logger2.exception(tag, t);
    }

    @Override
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

    /**
     * Without a progress handler (autoBuffer false), the percentage goes straight to
     * progressListener, truncated to int.
     */
    @Override
    public void onBufferedProgress(float bufferedPercent) {
        BufferedProgressHandler progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            // Once the moov box is loaded it accounts for 80%, the rest maps onto 80-100
            if (!progressHandler.completed && progressHandler.moovReaded
                    && progressHandler.lastProgress >= 80.0F && bufferedPercent < 100.0F) {
                // Example: 50 becomes 50 × 0.2 + 80 = 90, and 99 becomes about 99.8. A value of
                // 100 skips the mapping and passes through unchanged.
                bufferedPercent = bufferedPercent * 0.19999999F + 80.0F;
                Logger2.error("QT_KernelBufferedProgressHandler", "bufferedProgress progress=" + bufferedPercent);
            }
            progressHandler.updateProgress(bufferedPercent);
        } else {
            if (progressListener != null) {
                progressListener.onProgress(this, (int) bufferedPercent);
            }
        }
    }

    /**
     * Passes the int on to onBufferPercentage. bufferListener must be an AudioSessionAdapter.
     */
    @Override
    public void a(int audioSessionId) {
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
     * The controller is notified later on handler, and the return value is always false.
     */
    @Override
    public boolean onSniffed(String scheme, long bufferSize) {
        Logger2.info(TAG, "onSniffer brand=" + scheme + "--available=" + bufferSize);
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
     * Runs its work on handler. Only the first positive size is taken while moovSize is 0 or
     * below. A size of 0 or below is stored but does not set moovReaded.
     */
    @Override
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

    @Override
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
     * Maps an error message to a numeric code by prefix. Tests run in order and the first match
     * wins, so a new prefix that starts another prefix must go above it. HTTP data source failures
     * fall in 40100–40400. Both file data source exception prefixes give 10500. Anything unmatched
     * gives 99999.
     */
    private int getStatusCode(String message) {
        if (message.startsWith("com.google.android.exoplayer2.upstream.HttpDataSource$HttpDataSourceException: Unable to connect to")) {
            return 40100;
        } else if (message.startsWith("com.google.android.exoplayer2.upstream.HttpDataSource$HttpDataSourceException: java.net.SocketTimeoutException")) {
            return 40200;
        } else if (message.startsWith("com.google.android.exoplayer2.upstream.HttpDataSource$HttpDataSourceException: java.net.ProtocolException")) {
            return 40300;
        } else if (message.startsWith("com.google.android.exoplayer2.upstream.HttpDataSource$InvalidResponseCodeException: Response code")) {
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

    /**
     * videoSizeListener is called without a null check, so it must be set before the first size
     * change.
     */
    @Override
    public void a(int width, int height,
                  int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
        Logger2.debug(TAG, "onVideoSizeChanged width=" + width +
                ", height=" + height +
                ", unAppliedRotationDegrees=" + unAppliedRotationDegrees +
                ", pixelWidthHeightRatio=" + pixelWidthHeightRatio);
        videoSizeListener.onVideoSizeChanged(this, width, height, unAppliedRotationDegrees);
    }

    /**
     * Asks for a layout update only while the owner still has a zero width or height and the new
     * format has both sides positive.
     */
    @Override
    public void a(Format inputFormat) {
        Logger2.debug(TAG, "onVideoInputFormatChanged");
        BufferingSource.InfoListener listener = infoListener;
        if (listener != null) {
            QtMediaPlayer player = ((QtMediaPlayer.InfoAdapter) listener).getOwner();
            Logger2.info(player.tag, "onVideoInputFormatChanged");
            if ((player.videoWidth == 0 || player.videoHeight == 0)
                    && inputFormat.u > 0 && inputFormat.v > 0) {
                SurfaceProvider surfaceContainer = player.surfaceContainer;
                if (surfaceContainer != null) {
                    surfaceContainer.updateVideoLayout();
                }
            }
        }
    }

    /**
     * seekWhenPrepared is cleared only when applySeek succeeds, so a failed attempt is retried on
     * the next output format change.
     */
    @Override
    public void m() {
        Logger2.debug(TAG, "onVideoOutputFormatChanged");
        BufferingSource.InfoListener listener = infoListener;
        if (listener != null) {
            QtMediaPlayer player = ((QtMediaPlayer.InfoAdapter) listener).getOwner();
            Logger2.info(player.tag,
                    "onVideoOutputFormatChanged mSeekWhenPrepared2=" + player.seekWhenPrepared);
            player.videoOutputFormatChanged = true;
            int seekWhenPrepared = player.seekWhenPrepared;
            if (seekWhenPrepared != 0 && player.applySeek(seekWhenPrepared)) {
                player.seekWhenPrepared = 0;
            }
        }
    }

    @Override
    public void r() {
        Logger2.debug(TAG, "onAudioOutputFormatChanged");
        BufferingSource.InfoListener listener = infoListener;
        if (listener != null) {
            QtMediaPlayer player = ((QtMediaPlayer.InfoAdapter) listener).getOwner();
            Logger2.info(player.tag, "onAudioOutputFormatChanged");
            player.audioOutputFormatChanged = true;
            int seekWhenPrepared = player.seekWhenPrepared;
            // For audio, the pending seek is applied only when the owner has no selected audio
            // track (-1).
            if (seekWhenPrepared != 0 && player.selectedAudioTrack == -1 && player.applySeek(seekWhenPrepared)) {
                player.seekWhenPrepared = 0;
            }
        }
    }

    @Override
    public void f() {
        Logger2.info(TAG, "onPrepared");
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    @Override
    public void p() {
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

    /**
     * finishSeek runs here only when audioFrameWaiting is set. Otherwise the first rendered video
     * frame closes the seek window.
     */
    @Override
    public void x() {
        if (infoListener != null) {
            infoListener.onInfo(this, 4, 0);
        }
        if (audioFrameWaiting) {
            Logger2.info(TAG, "onAudioRenderFirstFrame...");
            finishSeek();
        }
    }

    @Override
    public void a(long elapsedRealtimeMs, long initializationMs,
                  long decoderCreationMs, long decoderInitializedMs, int decodeIndex) {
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
    public void a(int decoderType, long decoderInitialLatencyMs) {
        Logger2.debug(TAG, "onDecodeIniton");
        if (infoListener != null) {
            PlayerController controller =
                    ((QtMediaPlayer.InfoAdapter) infoListener).getOwner().controller;
            if (controller != null) {
                controller.onDecoderInitialized(decoderType, decoderInitialLatencyMs);
            }
        }
    }

    @Override
    public void c() {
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
     * Only network transfers start the timer, and only once. The first tick comes 1000 ms later,
     * and release stops the timer.
     */
    @Override
    public void a(e.k.a.c.w0.c.a eventTime, e.k.a.c.l1.n_2 dataSpec, e.k.a.c.l1.q_2 dataType, boolean isNetwork) {
        if (exoPlayer.getPlaybackState() == 2) {
            Logger2.debug(TAG, "onTransferStart isNetwork=" + isNetwork);
        }
        ProgressTimer timer = progressTimer;
        if (timer != null && isNetwork) {
            if (!timer.running) {
                timer.running = true;
                timer.handler.postDelayed(timer.tickRunnable, 1000L);
                timer.startTime = System.currentTimeMillis();
            }
        }

        if (infoListener != null) {
            String scheme = dataSpec != null ? dataSpec.getScheme() : "";
            QtMediaPlayer player = ((QtMediaPlayer.InfoAdapter) infoListener).getOwner();
            Logger2.info(player.tag, "onTransferStart isNetwork=" + isNetwork + " scheme=" + scheme);
            PlayerController controller = player.controller;
            if (controller != null) {
                controller.onTransferStart(isNetwork, scheme);
            }
        }
    }

    @Override
    public void b(e.k.a.c.w0.c.a eventTime, e.k.a.c.l1.n_2 dataSpec, e.k.a.c.l1.q_2 dataType, boolean isNetwork) {
        Logger2.debug(TAG, "onTransferEnd isNetwork=" + isNetwork);
        if (infoListener != null) {
            PlayerController controller =
                    ((QtMediaPlayer.InfoAdapter) infoListener).getOwner().controller;
            if (controller != null) {
                controller.onTransferEnd(isNetwork);
            }
        }
    }

    /**
     * Counts every transferred chunk. While moovSize is positive, the progress handler is driven
     * from these bytes alone.
     */
    @Override
    public void a(e.k.a.c.w0.c.a eventTime, e.k.a.c.l1.n_2 dataSpec, e.k.a.c.l1.q_2 dataType,
                  boolean isNetwork, int bytesTransferred) {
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
                // Example: moovSize 2,000,000 and 500,000 bytes so far give 500000 × 0.8 × 100 /
                // 2000000 = 20%. The value reaches 80 at moovSize.
                if (transferred <= moovSize) {
                    progressHandler.updateProgress(transferred * 0.8F * 100.0F / moovSize);
                } else {
                    progressHandler.updateProgress(80.0F);
                    // Zeroing moovSize stops byte-driven progress after the 80% mark. It also lets
                    // onMoovReaded accept a new size.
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
    public void c(e.k.a.c.w0.c.a eventTime, boolean isLoading) {
        if (infoListener != null) {
            PlayerController controller =
                    ((QtMediaPlayer.InfoAdapter) infoListener).getOwner().controller;
            if (controller != null) {
                controller.onLoadingStateChanged();
            }
        }
    }

    @Override
    public boolean h() {
        return true;
    }

    @Override
    public boolean s() {
        return true;
    }

    /**
     * surfaceListener must be a QtMediaPlayer.SurfaceCallbackImpl and must be set before the
     * player reports surface sizes. The same applies to y() below.
     */
    @Override
    public void a(int width, int height) {
        Logger2.debug(TAG, "onSurfaceSizeChanged width=" + width + ", height=" + height);
        ((QtMediaPlayer.SurfaceCallbackImpl) surfaceListener).getOwner().onSurfaceSizeChanged();
    }

    @Override
    public void y() {
        Logger2.debug(TAG, "onSurfaceCreated");
        ((QtMediaPlayer.SurfaceCallbackImpl) surfaceListener).getOwner().onSurfaceCreated();
    }

    @Override
    public void a(k0 playbackParameters) {
        Logger2.debug(TAG, "onPlaybackParametersChanged pitch=" + playbackParameters.b_4);
    }

    /**
     * Reports a player error through errorListener, which must be set by then. Nothing is reported
     * while the controller is in state 6. If a seek is pending (retryCount 1) and a position from
     * before it is known, the error is swallowed and the player seeks back to that position.
     */
    @Override
    public void a(e.k.a.c.x_2 error) {
        PlayerListener listener = owner;
        if (listener != null) {
            PlayerController controller = ((QtMediaPlayer) listener).controller;
            if ((controller != null ? controller.getCurrState() : -1) == 6) {
                return;
            }
        }

        // Progress stops even when the error is then swallowed by the seek fall-back below.
        if (bufferedProgressHandler != null) {
            bufferedProgressHandler.stopProgress();
        }
        Logger2.debug(TAG, "onPlayerError mSeekHandler SeekState=" + seekState.retryCount + "--LastPosition=" + seekState.lastSeekTime);
        // A failed seek falls back to the position before the seek
        if (seekState.retryCount == 1) {
            long lastSeekTime = seekState.lastSeekTime;
            if (lastSeekTime >= 0L) {
                m0 player = exoPlayer;
                player.a(player.e(), lastSeekTime);
                // Clearing both fields allows one fall-back per seek. A second error before the
                // next seekTo is reported normally.
                seekState.retryCount = 0;
                seekState.lastSeekTime = -1;
                return;
            }
        }
        int type = error.a;
        int extra = error.b_4;
        String message;
        // Type 3 and unknown types leave the message empty, which getStatusCode maps to 99999.
        switch (type) {
            case 0:
                error.b().printStackTrace();
                message = Logger2.stackTraceToString(error.b());
                // For type 0, extra becomes the cause's a_5 when the cause is an e.k.a.c.l1.v_2.d.
                // Otherwise extra keeps the b_4 value that the log line prints as rendererIndex.
                if (error.b() instanceof e.k.a.c.l1.v_2.d) {
                    extra = ((e.k.a.c.l1.v_2.d) error.b()).a_5;
                }
                break;
            case 1:
                p.a.a.a.b.b(type == 1);
                Throwable cause = error.f;
                p.a.a.a.b.a(cause);
                ((Exception) cause).printStackTrace();
                p.a.a.a.b.b(error.a == 1);
                Throwable rendererCause = error.f;
                p.a.a.a.b.a(rendererCause);
                message = Logger2.stackTraceToString((Exception) rendererCause);
                break;
            case 2:
                error.c().printStackTrace();
                message = Logger2.stackTraceToString(error.c());
                break;
            case 4:
                error.a().printStackTrace();
                message = Logger2.stackTraceToString(error.a());
                break;
            case 5:
                error.d().printStackTrace();
                message = Logger2.stackTraceToString(error.d());
                break;
            default:
                message = "";
                break;
        }

        int errorCode = getStatusCode(message);
        Logger2.error(TAG, "onPlayerError type=" + error.a + ", rendererIndex=" + error.b_4 + ", extra=" + extra + ", errCode=" + errorCode + ", msg=" + message);
        errorListener.onError(this, type, extra, message, errorCode);
    }

    /**
     * State 2 sends info 701 and state 3 sends info 702, each with the current buffer percentage.
     * State 4 reaches the controller through completionListener, which must be a
     * CompletionAdapter. Other states are ignored.
     */
    @Override
    public void a(boolean playWhenReady, int playbackState) {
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
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs only with an infoListener and a video track. trackChanged is true only when the derived
     * player type differs from the stored one, and the stored type is updated. The owner's
     * settings are then synced to its current media player's type.
     */
    @Override
    public void a(TrackGroupArray trackGroups, e.k.a.c.k1.g trackSelections) {
        Logger2.debug(TAG, "onTracksChanged");
        if (infoListener != null && trackInfoHelper.hasVideoTrack()) {
            boolean trackChanged = true;
            // Runs isCachedTrack("00") once per instance.
            if (!tracksReported) {
                trackInfoHelper.isCachedTrack("00");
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
            PlayerSettings settings = player.playerSettings;
            if (settings != null) {
                BufferingSource current = player.mediaPlayer;
                if (current != null) {
                    int currentType = current.getPlayerType();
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

    /**
     * A null or empty cue list sends nothing, so the controller is not told when cues clear.
     * infoListener must be set before the first non-empty list.
     */
    @Override
    public void b(List<e.k.a.c.j1.a> cues) {
        if (cues != null && !cues.isEmpty()) {
            ArrayList<SubtitleCue> subtitleCues = new ArrayList<>();
            for (e.k.a.c.j1.a cue : cues) {
                subtitleCues.add(new SubtitleCue(cue.a_5, cue.b_4, cue.c,
                        cue.d, cue.e_4, cue.f, cue.g, cue.h, cue.p_3, cue.q,
                        cue.i, cue.j, cue.k, cue.o));
            }
            PlayerController controller =
                    ((QtMediaPlayer.InfoAdapter) infoListener).getOwner().controller;
            if (controller != null) {
                controller.onSubtitleCues(subtitleCues);
            }
        }
    }

    /**
     * The overrides from here on only forward to static methods of l0, e.k.a.c.w0.b, e.k.a.c.x0.m
     * and e.k.a.c.d1.x.f with this as the first argument. c(boolean) and e(boolean) do nothing.
     */
    @Override
    public void a(u0 timeline, int reason) {
        l0.a(this, timeline, reason);
    }

    @Override
    @Deprecated
    public void a(u0 timeline, @Nullable Object manifest, int reason) {
        l0.a(this, timeline, manifest, reason);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime) {
        e.k.a.c.w0.b.i(this, eventTime);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, float value) {
        e.k.a.c.w0.b.a(this, eventTime, value);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, int value) {
        e.k.a.c.w0.b.d(this, eventTime, value);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, int first, int second) {
        e.k.a.c.w0.b.a(this, eventTime, first, second);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, int width, int height, int rotation, float ratio) {
        e.k.a.c.w0.b.a(this, eventTime, width, height, rotation, ratio);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, int value, long time) {
        e.k.a.c.w0.b.a(this, eventTime, value, time);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, int value, long first, long second) {
        e.k.a.c.w0.b.b(this, eventTime, value, first, second);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, int trackType, Format format) {
        e.k.a.c.w0.b.a(this, eventTime, trackType, format);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, int trackType, e.k.a.c.z0.d counters) {
        e.k.a.c.w0.b.b(this, eventTime, trackType, counters);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, int trackType, String name, long duration) {
        e.k.a.c.w0.b.a(this, eventTime, trackType, name, duration);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, @Nullable Surface surface) {
        e.k.a.c.w0.b.a(this, eventTime, surface);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, Metadata metadata) {
        e.k.a.c.w0.b.a(this, eventTime, metadata);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, TrackGroupArray trackGroups, e.k.a.c.k1.g trackSelections) {
        e.k.a.c.w0.b.a(this, eventTime, trackGroups, trackSelections);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, e.k.a.c.i1.v_2.b loadInfo, e.k.a.c.i1.v_2.c loadData) {
        e.k.a.c.w0.b.b(this, eventTime, loadInfo, loadData);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, e.k.a.c.i1.v_2.b loadInfo, e.k.a.c.i1.v_2.c loadData,
                  IOException exception, boolean wasCanceled) {
        e.k.a.c.w0.b.a(this, eventTime, loadInfo, loadData, exception, wasCanceled);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, e.k.a.c.i1.v_2.c loadData) {
        e.k.a.c.w0.b.a(this, eventTime, loadData);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, k0 playbackParameters) {
        e.k.a.c.w0.b.a(this, eventTime, playbackParameters);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, e.k.a.c.x0.k audioAttributes) {
        e.k.a.c.w0.b.a(this, eventTime, audioAttributes);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, e.k.a.c.x_2 error) {
        e.k.a.c.w0.b.a(this, eventTime, error);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, Exception exception) {
        e.k.a.c.w0.b.a(this, eventTime, exception);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, boolean value) {
        e.k.a.c.w0.b.b(this, eventTime, value);
    }

    @Override
    public void a(e.k.a.c.w0.c.a eventTime, boolean playWhenReady, int playbackState) {
        e.k.a.c.w0.b.a(this, eventTime, playWhenReady, playbackState);
    }

    @Override
    public void a(e.k.a.c.x0.k audioAttributes) {
        e.k.a.c.x0.m.a(this, audioAttributes);
    }

    @Override
    public void b(float volume) {
        e.k.a.c.x0.m.a(this, volume);
    }

    @Override
    public void b(int first, int second) {
        e.k.a.c.d1.x.f.b(this, first, second);
    }

    @Override
    public void b(e.k.a.c.w0.c.a eventTime) {
        e.k.a.c.w0.b.g(this, eventTime);
    }

    @Override
    public void b(e.k.a.c.w0.c.a eventTime, float value) {
        e.k.a.c.w0.b.b(this, eventTime, value);
    }

    @Override
    public void b(e.k.a.c.w0.c.a eventTime, int value) {
        e.k.a.c.w0.b.c(this, eventTime, value);
    }

    @Override
    public void b(e.k.a.c.w0.c.a eventTime, int value, long first, long second) {
        e.k.a.c.w0.b.a(this, eventTime, value, first, second);
    }

    @Override
    public void b(e.k.a.c.w0.c.a eventTime, int trackType, e.k.a.c.z0.d counters) {
        e.k.a.c.w0.b.a(this, eventTime, trackType, counters);
    }

    @Override
    public void b(e.k.a.c.w0.c.a eventTime, e.k.a.c.i1.v_2.b loadInfo, e.k.a.c.i1.v_2.c loadData) {
        e.k.a.c.w0.b.a(this, eventTime, loadInfo, loadData);
    }

    @Override
    public void b(e.k.a.c.w0.c.a eventTime, boolean value) {
        e.k.a.c.w0.b.a(this, eventTime, value);
    }

    @Override
    public void c(int reason) {
        l0.a(this, reason);
    }

    @Override
    public void c(int first, int second) {
        e.k.a.c.d1.x.f.a(this, first, second);
    }

    @Override
    public void c(e.k.a.c.w0.c.a eventTime) {
        e.k.a.c.w0.b.d(this, eventTime);
    }

    @Override
    public void c(e.k.a.c.w0.c.a eventTime, int value) {
        e.k.a.c.w0.b.g(this, eventTime, value);
    }

    @Override
    public void c(e.k.a.c.w0.c.a eventTime, e.k.a.c.i1.v_2.b loadInfo, e.k.a.c.i1.v_2.c loadData) {
        e.k.a.c.w0.b.c(this, eventTime, loadInfo, loadData);
    }

    @Override
    public void c(boolean value) {
    }

    @Override
    public boolean c(String value) {
        return e.k.a.c.d1.x.f.a(this, value);
    }

    @Override
    public void d(int reason) {
        l0.b(this, reason);
    }

    @Override
    public void d(e.k.a.c.w0.c.a eventTime) {
        e.k.a.c.w0.b.b(this, eventTime);
    }

    @Override
    public void d(e.k.a.c.w0.c.a eventTime, int value) {
        e.k.a.c.w0.b.e(this, eventTime, value);
    }

    @Override
    public boolean d() {
        return e.k.a.c.d1.x.f.a(this);
    }

    @Override
    public void e(e.k.a.c.w0.c.a eventTime) {
        e.k.a.c.w0.b.f(this, eventTime);
    }

    @Override
    public void e(e.k.a.c.w0.c.a eventTime, int value) {
        e.k.a.c.w0.b.a(this, eventTime, value);
    }

    @Override
    public void e(boolean value) {
    }

    @Override
    public void f(e.k.a.c.w0.c.a eventTime) {
        e.k.a.c.w0.b.a(this, eventTime);
    }

    @Override
    public void f(e.k.a.c.w0.c.a eventTime, int value) {
        e.k.a.c.w0.b.f(this, eventTime, value);
    }

    @Override
    public void f(boolean value) {
        l0.a(this, value);
    }

    @Override
    public void g() {
        e.k.a.c.d1.x.f.c(this);
    }

    @Override
    public void g(e.k.a.c.w0.c.a eventTime) {
        e.k.a.c.w0.b.e(this, eventTime);
    }

    @Override
    public void g(e.k.a.c.w0.c.a eventTime, int value) {
        e.k.a.c.w0.b.b(this, eventTime, value);
    }

    @Override
    public void h(e.k.a.c.w0.c.a eventTime) {
        e.k.a.c.w0.b.j(this, eventTime);
    }

    @Override
    public void i(e.k.a.c.w0.c.a eventTime) {
        e.k.a.c.w0.b.c(this, eventTime);
    }

    @Override
    public void j(e.k.a.c.w0.c.a eventTime) {
        e.k.a.c.w0.b.h(this, eventTime);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        l0.c(this, repeatMode);
    }

    @Override
    public void t() {
        l0.a(this);
    }

    @Override
    public boolean w() {
        return e.k.a.c.d1.x.f.b(this);
    }
}
