/*
 * Shows a preview while seeking: time labels always, and, when enabled, a rounded TextureView on
 * which a FrameWorker held by the player's MediaPlayerManager draws frames. mediaControl must be a
 * LocalMediaPlayerWrapper, since every use casts it. Video preview starts only when it is enabled,
 * mediaControl is set, the surface is available and no preview has started. showSeekPreview and
 * onSurfaceTextureAvailable both try to start it, so whichever happens last wins. hideSeekPreview,
 * surface destruction and a -1 message on the main-thread handler stop it and clear started for
 * the next show.
 */
package app.player.control.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.widget.ViewStubCompat;

import com.player.ui.R;

import app.activation.state.Logger2;
import app.common.util.CommonUtilsKt;
import app.play.stats.MediaPlayerManager;
import app.play.stats.PlayRequest;
import app.player.config.LocalMediaPlayerWrapper;
import app.player.config.marker.Marker;
import media.encrypt.EncryptInfo;
import app.player.qt.PlayerUtils;
import app.player.qt.QtMediaPlayer;
import app.stream.server.MediaServer;
import app.video.frame.FrameExtractor;
import app.video.frame.FrameWorker;
import player.core.VideoPlayer;
import player.exo.source.ExoMediaPlayer;

public class SeekPreviewController implements TextureView.SurfaceTextureListener {
    public TextureView surfaceView;
    public TextView timeText;
    public TextView secondTimeText;
    public View rootView;
    public View imageBgView;
    public Handler uiHandler;
    /**
     * Gates all video preview work; while it is false, showSeekPreview changes only the labels and
     * the background view.
     */
    public boolean enabled = false;
    /**
     * True from a preview start until the next hide, which keeps the start messages from being
     * queued twice.
     */
    public boolean started = false;
    /**
     * Set when the TextureView surface becomes available and cleared when it is destroyed.
     */
    public boolean surfaceReady;
    public Marker mediaControl;

    public SeekPreviewController(View view) {
        this.rootView = view;
        // The background stub may be a platform or an AppCompat ViewStub; if the id resolves to
        // neither, imageBgView stays null.
        if (this.imageBgView == null) {
            View inflated = rootView.findViewById(R.id.view_stub_seekbar_imgbg);
            if (inflated instanceof ViewStub) {
                this.imageBgView = ((ViewStub) inflated).inflate();
            } else if (inflated instanceof ViewStubCompat) {
                this.imageBgView = ((ViewStubCompat) inflated).inflate();
            }
        }
        this.surfaceView = this.rootView.findViewById(R.id.video_seekbar_surface);
        // Kept hidden until a preview with video is shown.
        this.surfaceView.setVisibility(View.GONE);
        this.surfaceView.setSurfaceTextureListener(this);
        this.timeText = this.rootView.findViewById(R.id.video_seekbar_txt);
        this.secondTimeText = this.rootView.findViewById(R.id.video_seekbar_txt2);
        this.uiHandler = new PreviewHandler();
        final TextureView surfaceView = this.surfaceView;
        // Clips the surface to an outline with 4 dp rounded corners.
        surfaceView.setClipToOutline(true);
        int radius = dpToPx(surfaceView.getContext(), 4.0f);
        ViewOutlineProvider provider = new RoundOutlineProvider(this, radius);
        surfaceView.setOutlineProvider(provider);
    }

    public void showSeekPreview(long posMs, String time, String extraTime) {
        this.imageBgView.setVisibility(View.VISIBLE);
        if (this.timeText != null) {
            this.timeText.setVisibility(View.VISIBLE);
            this.timeText.setText(time);
        }
        if (this.secondTimeText != null) {
            this.secondTimeText.setVisibility(View.VISIBLE);
            // The second label wraps the extra text in square brackets; for example, "x" shows as
            // "[x]".
            this.secondTimeText.setText("[" + extraTime + "]");
        }
        if (this.enabled) {
            if (this.mediaControl != null) {
                this.surfaceView.setVisibility(View.VISIBLE);
                LocalMediaPlayerWrapper player = (LocalMediaPlayerWrapper) this.mediaControl;
                MediaPlayerManager mediaPlayerManager = player.playerManager;
                if (mediaPlayerManager != null) {
                    // Milliseconds times 1000 gives microseconds, so 1500 ms becomes 1500000.
                    long seekPosition = posMs * 1000L;
                    FrameWorker frameWorker = mediaPlayerManager.frameWorker;
                    // On the first show no worker exists yet, so no seek is queued;
                    // startSurfacePlayback below creates the worker.
                    if (frameWorker != null) {
                        // message 4: seek the preview to the given position
                        frameWorker.workHandler.obtainMessage(4, Long.valueOf(seekPosition)).sendToTarget();
                    }
                }
            }
            startSurfacePlayback();
        }
    }

    // method for hiding seek preview
    public void hideSeekPreview() {
        if (this.timeText != null) {
            this.timeText.setVisibility(View.GONE);
        }

        if (this.secondTimeText != null) {
            this.secondTimeText.setVisibility(View.GONE);
        }
        // The background view is not hidden here; setImageVisibility controls it.
        if (this.enabled) {
            if (this.mediaControl != null) {
                this.surfaceView.setVisibility(View.GONE);
                // The stop message is sent only for a started preview, and clearing started lets
                // the next show start it again.
                if (this.started) {
                    this.started = false;
                    LocalMediaPlayerWrapper player = (LocalMediaPlayerWrapper) this.mediaControl;
                    MediaPlayerManager mediaPlayerManager = player.playerManager;
                    if (mediaPlayerManager != null) {
                        FrameWorker frameWorker = mediaPlayerManager.frameWorker;
                        if (frameWorker != null) {
                            // message 7: stop the preview
                            frameWorker.workHandler.obtainMessage(7).sendToTarget();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // If showSeekPreview ran while the surface was missing, this starts the preview now.
        this.surfaceReady = true;
        startSurfacePlayback();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        this.surfaceReady = false;
        hideSeekPreview();
        // Returning false tells the TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Changes the background view only while the preview is enabled.
     */
    public void setImageVisibility(int visibility) {
        if (this.enabled) {
            View view = this.imageBgView;
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public void startSurfacePlayback() {
        if (this.enabled) {
            // All four conditions must hold; the started flag makes repeated calls harmless until
            // a hide clears it.
            if (this.mediaControl != null && this.surfaceReady && !this.started) {
                this.started = true;
                TextureView textureView = this.surfaceView;
                Handler handler = this.uiHandler;
                LocalMediaPlayerWrapper player = (LocalMediaPlayerWrapper) this.mediaControl;
                if (player == null) {
                    throw null;
                }
                if (textureView != null && handler != null) {
                    MediaPlayerManager mediaPlayerManager = player.playerManager;
                    // Needs the core player for the video format and the request parameters for
                    // the first URL.
                    if (mediaPlayerManager != null &&
                            mediaPlayerManager.playerCore != null &&
                            mediaPlayerManager.playerParams != null) {
                        // The worker is created once per MediaPlayerManager and kept in
                        // frameWorker. Later starts reuse it and skip messages 5 and 6.
                        if (mediaPlayerManager.frameWorker == null) {
                            // The worker receives uiHandler, whose handler hides the preview on
                            // message -1.
                            mediaPlayerManager.frameWorker = new FrameWorker(handler);
                            Object videoFormat = mediaPlayerManager.playerCore.getFormat();
                            FrameWorker worker = mediaPlayerManager.frameWorker;
                            // Message 5 carries the current video format.
                            worker.workHandler.obtainMessage(5, videoFormat).sendToTarget();
                            // Stays empty unless the first URL is a valid media file and the
                            // platform is older than API 23 or FrameExtractor's legacy device
                            // check passes.
                            String videoPath = "";
                            if (app.common.util.MediaFilesKt.isValidMediaFile(mediaPlayerManager.playerParams.urls[0], mediaPlayerManager.context)) {
                                VideoPlayer corePlayer = mediaPlayerManager.playerCore.player;
                                if (corePlayer != null && corePlayer instanceof QtMediaPlayer) {
                                    Object mediaPlayer = ((QtMediaPlayer) corePlayer).player;
                                    if (mediaPlayer != null && mediaPlayer instanceof ExoMediaPlayer) {
                                        ExoMediaPlayer exoMediaPlayer = (ExoMediaPlayer) mediaPlayer;
                                    }
                                }
                                // serve the file through the local HTTP proxy where needed
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || FrameExtractor.isVivoLegacy()) {
                                    String filePath = mediaPlayerManager.playerParams.urls[0];
                                    // In that case it holds the decrypted path, and the local
                                    // media server is started.
                                    videoPath = PlayerUtils.decryptUrl(filePath, false);
                                    MediaServer.getInstance().start();
                                    Logger2.info("QT_MediaPlayerManager", "start LocalHttpServerProxy...");
                                }
                            }
                            PlayRequest.Request params = mediaPlayerManager.playerParams;
                            String str = params.urls[0];
                            EncryptInfo videoInfo = PlayerUtils.getEncryptInfo(params, mediaPlayerManager.context, true);
                            // Path and encryption info are stored on the worker before message 6
                            // is sent with the first URL.
                            worker.filePath = videoPath;
                            worker.videoInfo = videoInfo;
                            worker.workHandler.obtainMessage(6, str).sendToTarget();
                            Logger2.info("QT_MediaPlayerManager", "videoFormat=" + mediaPlayerManager.playerCore.getFormat());
                        }
                        // Every start hands the worker the TextureView in message 3 and then sends
                        // message 1, whether or not the worker was just created.
                        mediaPlayerManager.frameWorker.workHandler.obtainMessage(3, textureView).sendToTarget();
                        mediaPlayerManager.frameWorker.workHandler.obtainMessage(1).sendToTarget();
                    }
                }
            }
        }
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 4 dp at density 2.75 is 11.0, plus
     * 0.5 gives 11; at density 1.5 it gives 6.
     */
    public final int dpToPx(Context context, float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Runs on the main looper; message -1 hides the preview, and every message still reaches
     * Handler.handleMessage.
     */
    public class PreviewHandler extends Handler {
        public PreviewHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == -1) {
                hideSeekPreview();
            }
            super.handleMessage(message);
        }
    }
}
