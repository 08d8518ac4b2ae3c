/*
 * Implements ControllerHost by forwarding each call to the MediaPlayerCore given at construction,
 * so a controller works only against that interface. Every method checks the core for null first
 * and falls back to a neutral result: 0 for position, duration and buffer, -1 for state, null for
 * subtitles and surface, false for the booleans, and no action for the setters. isPlaying asks the
 * core's current player directly. setSurfaceSize and setTranslation reach past the core to the
 * surface view of a QtMediaPlayer; with any other player they do nothing.
 */
package player.core.controller;

import android.view.View;
import android.widget.FrameLayout;

import com.elvino.transfer.library.player.MediaPlayerCore;

import player.core.VideoPlayer;
import app.player.qt.QtMediaPlayer;
import player.core.subtitle.Subtitle;
import app.player.surface.SurfaceHost;
import app.player.surface.SurfaceProvider;

public class ControllerViewManager implements ControllerHost {

    public MediaController controller;
    public MediaPlayerCore playerCore;
    /**
     * Where the controller's view is added: the core itself, until the core lets go of it.
     */
    public FrameLayout container;

    public ControllerViewManager(MediaPlayerCore mediaPlayerCore) {
        playerCore = mediaPlayerCore;
        // This assignment compiles because MediaPlayerCore is a FrameLayout subclass.
        container = mediaPlayerCore;
    }

    @Override
    public int getCurrentPosition() {
        if (playerCore != null)
            return playerCore.getCurrentPosition();
        return 0;
    }

    @Override
    public boolean isPlayerReady() {
        return playerCore != null && playerCore.isPlayerReady();
    }

    @Override
    public void setVideoLayout(int layout) {
        if (playerCore != null)
            playerCore.setVideoLayout(layout);
    }

    @Override
    public Subtitle getCC() {
        if (playerCore != null)
            return playerCore.getCC();
        return null;
    }

    @Override
    public int getCurrState() {
        if (playerCore != null)
            return playerCore.getCurrState();
        // Falls back to -1 rather than 0, so a missing core can be told apart from a core that
        // reports state 0.
        return -1;
    }

    @Override
    public int getDuration() {
        if (playerCore != null)
            return playerCore.getDuration();
        return 0;
    }

    @Override
    public SurfaceHost getSurfaceView() {
        if (playerCore != null)
            return playerCore.getSurfaceView();
        return null;
    }

    @Override
    public boolean isPlaying() {
        if (playerCore != null) {
            // Asks the player held by the core, not a core method. A core with no player yet reads
            // as not playing.
            VideoPlayer player = playerCore.player;
            return player != null && player.isPlaying();
        }
        return false;
    }

    @Override
    public int getBufferPercent() {
        // The host method is getBufferPercent and the core's is getBufferPercentage; the value
        // passes through unchanged.
        if (playerCore != null)
            return playerCore.getBufferPercentage();
        return 0;
    }

    @Override
    public boolean isInPlaybackState() {
        return playerCore != null && playerCore.isPlayerActive();
    }

    @Override
    public void setScale(float scale) {
        if (playerCore != null)
            playerCore.setScale(scale);
    }

    @Override
    public void setSurfaceSize(int surfaceWidth, int surfaceHeight) {

        if (playerCore != null) {
            VideoPlayer player = playerCore.player;
            if (player != null) {
                // Only a QtMediaPlayer exposes a SurfaceProvider here, so resizing is skipped for
                // any other player.
                if (player instanceof QtMediaPlayer) {
                    SurfaceProvider surfaceContainer = ((QtMediaPlayer) player).surfaceContainer;
                    View surfaceView = null;
                    if (surfaceContainer != null) {
                        // Core, player, container, holder and view are each checked for null in
                        // turn, and any missing link ends the call with no change.
                        SurfaceHost surfaceHost = surfaceContainer.surfaceHolder;
                        if (surfaceHost != null)
                            surfaceView = surfaceHost.getSurfaceView();
                        if (surfaceView != null) {
                            // The params are cast to FrameLayout.LayoutParams, so the view is
                            // expected to sit in a FrameLayout. The same params object is edited
                            // and set back, which requests a new layout. For example,
                            // setSurfaceSize(1280, 720) leaves the view 1280 by 720 pixels.
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                            layoutParams.width = surfaceWidth;
                            layoutParams.height = surfaceHeight;
                            surfaceView.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setTranslation(float x, float y) {

        if (playerCore != null) {
            VideoPlayer player = playerCore.player;
            if (player != null) {
                if (player instanceof QtMediaPlayer) {
                    SurfaceProvider surfaceContainer = ((QtMediaPlayer) player).surfaceContainer;
                    View surfaceView = null;
                    if (surfaceContainer != null) {
                        SurfaceHost surfaceHost = surfaceContainer.surfaceHolder;
                        if (surfaceHost != null)
                            surfaceView = surfaceHost.getSurfaceView();
                        if (surfaceView != null) {
                            // Translation moves where the view is drawn, in pixels, without
                            // changing its layout size, so it combines with setSurfaceSize.
                            surfaceView.setTranslationX(x);
                            surfaceView.setTranslationY(y);
                        }
                    }
                }
            }
        }
    }
}
