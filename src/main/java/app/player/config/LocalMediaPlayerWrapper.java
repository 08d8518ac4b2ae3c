package app.player.config;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.play.stats.MediaPlayerManager;
import app.play.stats.PlayRequest;
import app.player.control.PlayerControl;
import app.player.control.PlayerController;
import app.player.control.VolumeControl;
import app.player.qt.BufferingSource;

/**
 * One local playback session of the presenter: turns a PlayerConfig into a PlayRequest for
 * MediaPlayerManager and forwards the presenter's playback calls to it and its MediaPlayerCore.
 * The wrapper is kept across the videos of one session (makePlayer is called again per video).
 */
public class LocalMediaPlayerWrapper {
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
        builder.position = config.position;
        builder.surfaceType = config.surfaceType;
        builder.fullContainer = config.fullContainer;
        builder.orientationChange = config.orientationChange;
        builder.playerContainerChange = config.playerContainerChange;
        builder.orientationAuto = config.orientationAuto;
        builder.orientationOpen = config.orientationOpen;
        builder.isPureAudioMode = config.audioMode;
        builder.phoneStateHandle = config.isPhoneStateChangedHandle;
        playStats = new PlayRequest.Request(builder);
        if (playerManager == null) {
            playerManager = new MediaPlayerManager(context);
        }
        playerManager.context = context;
        playerManager.makePlayer(playStats);
        playerManager.setLooping(config.isLooping);
        playerManager.setMute(config.isMute);
        if (config.speedRate > 0f) {
            setPlaySpeed(config.speedRate);
        }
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

    public void closePlayer() {
        if (playerManager != null && playerManager.playerCore != null) {
            playerManager.playerCore.closePlayer();
        }
    }

    public void releasePlayer() {
        if (playerManager != null) {
            playerManager.destroyPlayer();
        }
        controller = null;
    }
}
