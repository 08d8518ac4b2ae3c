package app.player.config;

import android.app.Activity;
import android.content.Context;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import app.activation.state.Logger2;
import app.engine.MediaEngine;
import app.media.capture.FrameCapture;
import app.media.player.apollo.ToastUtils;
import app.play.stats.MediaPlayerManager;
import app.play.stats.PlayRequest;
import app.player.control.PlayerControl;
import app.player.control.PlayerController;
import app.player.control.VolumeControl;
import app.player.config.marker.Marker;
import app.player.control.view.PlayerControllerView;
import app.player.controller.VideoPlayerPresenter;
import app.player.qt.BufferingSource;
import app.player.qt.QtMediaPlayer;
import media.metadata.TrackGroup2;
import player.core.VideoPlayer;

/**
 * One local playback session of the presenter: turns a PlayerConfig into a PlayRequest for
 * MediaPlayerManager and forwards the presenter's playback calls to it and its MediaPlayerCore.
 * The wrapper is kept across the videos of one session (makePlayer is called again per video).
 */
public class LocalMediaPlayerWrapper implements Marker {
    public Context context;
    public final String sessionTag;
    public PlayerController controller;
    public PlayerConfig playParams;
    public MediaPlayerManager playerManager;
    public PlayerSetup playerViewControllerManager;
    public PlayRequest.Request playStats;
    public BufferingSource.CompletionListener subtitleListener;
    public VolumeControl volumeControl;
    public PlayerControl playerControl;
    public boolean autoPlay = true;
    public MediaEngine engine;
    public long audioOffset;

    public LocalMediaPlayerWrapper(Context context, String sessionTag) {
        this.context = context;
        this.sessionTag = sessionTag;
    }

    /** Builds the request from the config and has the manager create (or re-create) the player. */
    public void makePlayer(PlayerConfig config) {
        playParams = config;
        PlayRequest.Builder builder = new PlayRequest.Builder();
        builder.playerType = config.playerType;
        builder.urls = config.urls;
        builder.ccUrl = config.ccUrl;
        builder.movieId = config.movieId;
        builder.mediaSource = config.mediaSource;
        builder.protocol = config.protocol;
        // Where the player starts: the presenter's start position, which PlayerConfig keeps as startTime
        builder.position = (int) config.startTime;
        builder.surfaceType = config.surfaceType;
        builder.fullContainer = config.fullContainer;
        builder.orientationChange = config.orientationChange;
        builder.playerContainerChange = config.playerContainerChange;
        builder.orientationAuto = config.orientationAuto;
        builder.orientationOpen = config.orientationOpen;
        builder.isPureAudioMode = config.audioMode;
        builder.phoneStateHandle = config.isPhoneStateChangedHandle;
        // The player's events go back to the presenter that asked for it.
        if (config.wrapperCallback instanceof VideoPlayerPresenter) {
            builder.callBack = new PresenterEventForwarder((VideoPlayerPresenter) config.wrapperCallback);
        }
        playStats = new PlayRequest.Request(builder);
        if (playerManager == null) {
            playerManager = new MediaPlayerManager(context);
        }
        playerManager.context = context;
        playerManager.makePlayer(playStats);
        engine = new MediaEngine(playerManager);
        attachControls();
        playerManager.setLooping(config.isLooping);
        playerManager.setMute(config.isMute);
        if (config.speedRate > 0f) {
            setPlaySpeed(config.speedRate);
        }
    }

    /**
     * The full-screen controls of the session, made with the first player in an activity (the
     * float window brings its own): the controller view, its PlayerControl and their holder.
     */
    private void attachControls() {
        if (!(context instanceof Activity)) {
            return;
        }
        if (controller == null) {
            PlayerControllerView view = new PlayerControllerView(context, sessionTag);
            LocalPlayerWrapper control = new LocalPlayerWrapper(view, this);
            PlayerSetup setup = new PlayerSetup(context,
                    playParams.urls != null && playParams.urls.length > 0 ? playParams.urls[0] : null);
            setup.playerView = view;
            setup.host = view;
            setup.callback = control;
            playerViewControllerManager = setup;
            playerControl = control;
            controller = view;
            view.setControllerCallback(control);
        }
        addControllerView();
    }

    public void setController(LocalMediaPlayerWrapper wrapper, int videoMode) {
        if (playerManager != null && controller instanceof player.core.controller.MediaController) {
            playerManager.addControllerView((player.core.controller.MediaController) controller);
        }
    }

    public void addControllerView() {
        setController(this, 0);
    }

    public void adjustVideoLayout(int width, int height) {
        if (playerManager != null) {
            playerManager.onVideoSizeChanged(width, height);
        }
    }

    public View getPlayerView() {
        return playerManager != null ? playerManager.playerCore : null;
    }

    public void setOutputSurfaceWorkaround(ViewGroup container) {
        View view = getPlayerView();
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }

    /**
     * Moves the player view into the float window's container, with the float controller view on top.
     * fresh: the caller has just emptied the container; else what it holds is removed first.
     */
    public void enterFloatScreen(Context ctx, ViewGroup container, boolean fresh, View floatController) {
        context = ctx;
        if (playerManager != null) {
            playerManager.context = ctx;
        }
        if (!fresh) {
            container.removeAllViews();
        }
        setOutputSurfaceWorkaround(container);
        if (floatController != null) {
            if (floatController.getParent() instanceof ViewGroup) {
                ((ViewGroup) floatController.getParent()).removeView(floatController);
            }
            container.addView(floatController);
        }
    }

    /** Brings the player view back into the normal screen's container with its controller. */
    public void switchToNormalScreen(ViewGroup container, boolean resume) {
        setOutputSurfaceWorkaround(container);
        addControllerView();
        if (resume) {
            notifyVideoResumed();
        }
    }

    /** The tracks of the playing media (embedded subtitles), or null before they are known. */
    public TrackGroup2 getMediaInfo() {
        return playerManager != null ? playerManager.getTrackInfo() : null;
    }

    /** Selects an embedded subtitle track by its id; "-1" turns the subtitle track off. */
    public boolean selectTrack(String trackId) {
        BufferingSource engine = engine();
        return engine != null && engine.isCached(trackId);
    }

    /** Selects an audio track by its id. */
    public boolean setAudioTrack(String trackId) {
        BufferingSource engine = engine();
        return engine != null && engine.selectTrack(trackId);
    }

    private BufferingSource engine() {
        if (playerManager == null || playerManager.playerCore == null) {
            return null;
        }
        VideoPlayer player = playerManager.playerCore.player;
        return player instanceof QtMediaPlayer ? ((QtMediaPlayer) player).player : null;
    }

    /**
     * The decoder's output: null detaches the video surface (playback goes on as pure audio);
     * keepScreenOn holds the screen on while the player view shows.
     */
    public void setDisplay(Surface surface, boolean keepScreenOn) {
        if (playerManager == null || playerManager.playerCore == null) {
            return;
        }
        VideoPlayer player = playerManager.playerCore.player;
        if (surface == null && player instanceof QtMediaPlayer && ((QtMediaPlayer) player).player != null) {
            ((QtMediaPlayer) player).player.setDisplay(null);
        }
        playerManager.playerCore.setKeepScreenOn(keepScreenOn);
    }

    /** The back key leaves the core's own full screen first; true when it did. */
    public boolean consumeBack() {
        if (playerManager != null && playerManager.fullScreenHelper != null
                && playerManager.fullScreenHelper.isFullScreen()) {
            playerManager.fullScreenHelper.switchScreen();
            return true;
        }
        return false;
    }

    /** Mirror mode: the picture is flipped left to right. */
    public void setVideoRotated(boolean mirrored) {
        View view = getPlayerView();
        if (view != null) {
            view.setScaleX(mirrored ? -1f : 1f);
        }
    }

    /**
     * The audio sync offset the user set, in ms. None of the cores here can delay one stream
     * against the other, so it is kept for the session and shifts nothing.
     */
    public void setAudioOffset(long offsetMs) {
        audioOffset = offsetMs;
    }

    /** The screenshot button: the current frame is saved as a picture. */
    public void takeScreenshot(View view) {
        if (playerManager == null) {
            return;
        }
        FrameCapture capture = new FrameCapture();
        capture.capture("Screenshot_" + System.currentTimeMillis(),
                Logger2.buildCaptureConfig(playerManager.playerCore, context, true));
        if (capture.lastFile != null) {
            ToastUtils.showToast(capture.lastFile.getPath());
        }
    }

    /**
     * A gesture of the controls: 2 moves the core between its own full screen and the page; the
     * others (1 double tap, 3 reset) need nothing from the player here.
     */
    public void onDoubleClick(int action) {
        if (action == 2 && playerManager != null && playerManager.fullScreenHelper != null) {
            playerManager.fullScreenHelper.switchScreen();
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public int getPlayerType() {
        return playerManager != null ? playerManager.getPlayerType() : 0;
    }

    public int getCurrentPosition() {
        return playerManager != null ? playerManager.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return playerManager != null ? playerManager.getDuration() : 0L;
    }

    public boolean isPlaying() {
        return playerManager != null && playerManager.isPlaying();
    }

    public void seekTo(int position) {
        if (playerManager != null) {
            playerManager.seekTo(position);
        }
    }

    public void pausePlayback() {
        if (playerManager != null) {
            playerManager.pausePlayback();
        }
    }

    /** Plays when paused and pauses when playing. */
    public void togglePlay(View view) {
        if (playerManager == null) {
            return;
        }
        if (playerManager.isPlaying()) {
            playerManager.pausePlayback();
        } else {
            playerManager.startPlayback();
        }
    }

    public void notifyVideoResumed() {
        if (autoPlay && playerManager != null && !playerManager.isPlaying()) {
            playerManager.startPlayback();
        }
    }

    public void replay() {
        if (playerManager != null) {
            playerManager.rePlay();
        }
    }

    public void setPlaySpeed(float speed) {
        if (playerManager != null && playerManager.playerCore != null) {
            playerManager.playerCore.setPlaySpeed(speed);
        }
    }

    public void setMute(boolean mute) {
        if (playerManager != null) {
            playerManager.setMute(mute);
        }
    }

    public void clearSubtitle() {
        if (playerManager != null && playerManager.playerCore != null) {
            playerManager.playerCore.releaseTimedText();
        }
    }

    /**
     * Takes the player's view out of the page it shows in (the float window and background play
     * take the session over); the core goes on playing.
     */
    public void closePlayer() {
        View view = getPlayerView();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void releasePlayer() {
        if (playerManager != null) {
            playerManager.destroyPlayer();
        }
        controller = null;
    }
}
