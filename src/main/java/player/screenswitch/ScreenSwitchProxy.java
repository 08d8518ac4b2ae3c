/*
 * Tracks the player's screen mode in screenState and moves playback between float, original and
 * full-screen modes. Each move resumes or pauses playback and notifies playerParams.callBack.
 * switchScreen picks the move from the current screenState. switchToOriginalScreen is also called
 * from ContainerAttachListener after a view move. player, its playerParams and callBack are
 * dereferenced without checks on most paths.
 */
package player.screenswitch;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.elvino.transfer.feature.player.view.PlayerContainer;

import app.log2.Logger2;
import app.play.stats.MediaPlayerManager;
import app.play.stats.PlayRequest;

public class ScreenSwitchProxy {
    /**
     * Target for ContainerAttachListener.reattachView, which sets it back to null after use.
     */
    public ViewGroup container;
    /**
     * Starts at 0. This class assigns 2, 3, 513 and 514.
     */
    public int screenState = 0;
    /** The player state saved when the view is handed over between float and full screen. */
    public int savedState;
    /**
     * Only read here, as a threshold: playback resumes only while it is at most 3.
     */
    public int switchRetries = 0;
    public Context context;
    public MediaPlayerManager player;
    public PlayerContainer playerContainer;

    public ScreenSwitchProxy(@NonNull Context context, @NonNull MediaPlayerManager player) {
        this.context = context;
        this.player = player;
    }

    /**
     * True only in state 3 with a request that allows a container change or is fixed full screen.
     */
    public boolean isFullScreen() {
        if (screenState == 3 && player != null) {
            PlayRequest.Request playParams = player.playerParams;
            if (playParams != null && (playParams.playerContainerChange || playParams.fixedFullscreen)) {
                return true;
            }
        }
        return false;
    }

    public void switchScreen() {
        // 257/513 belong to the float screen, 258/514 to the original screen
        if ((screenState & 256) == 256 || (screenState & 512) == 512) {
            // Example: 257 passes both tests and becomes 513. A second call with 513 matches
            // neither 257 nor 258, so only the area size is reset.
            if ((screenState & 257) == 257) {
                Logger2.debug("QT_ScreenSwitchProxy", "switch2FloatScreen mScreenState=" + screenState);
                if ((screenState & 513) != 513) {
                    if (!player.isNativeCore()) {
                        // A non-native core resumes only if retries, screen state and seekability
                        // all allow it, and otherwise pauses. A native core pauses only when not
                        // seekable.
                        if (switchRetries <= 3 && player.isScreenOn && player.playerParams.callBack.isSeekable()) {
                            player.startPlayback();
                        } else {
                            player.pausePlayback();
                        }
                    } else {
                        if (!player.playerParams.callBack.isSeekable()) {
                            player.pausePlayback();
                        }
                    }
                    player.playerParams.callBack.onTick();
                    screenState = 513;
                }
            } else if ((screenState & 258) == 258) {
                switchToOriginalScreen();
            }
            // Runs for every state with bit 256 or 512 set, even when no mode changed.
            player.setVideoAreaSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (isFullScreen()) {
            // Leaving full screen needs a container-change request and a core state other than 5
            // or 6. Otherwise the state stays 3.
            if (player != null && player.playerParams.playerContainerChange && player.playerCore.getCurrState() != 6 && player.playerCore.getCurrState() != 5) {
                Logger2.debug("QT_ScreenSwitchProxy", "switch2DefaultScreen isFullScreen=" + isFullScreen());
                if (!player.isNativeCore()) {
                    if (player.playerParams.playerContainerChange) {
                        // Resumes if the previous state was at most 3, and otherwise pauses.
                        if (player.getPrevState() <= 3) {
                            player.startPlayback();
                        } else {
                            player.pausePlayback();
                        }
                    }
                }
                player.playerParams.callBack.onRenderFrame();
                screenState = 2;
            }
        } else {
            Logger2.debug("QT_ScreenSwitchProxy", "switch2FullScreen isFullScreen=" + isFullScreen());
            if (!player.isNativeCore()) {
                if (player.playerParams.playerContainerChange) {
                    if (player.getPrevState() <= 3) {
                        player.startPlayback();
                    } else {
                        player.pausePlayback();
                    }
                }
            }
            // With no callback this throws before screenState becomes 3, so the mode is unchanged.
            if (player.playerParams.callBack == null) {
                throw new NullPointerException();
            }
            screenState = 3;
        }
    }

    public final void switchToOriginalScreen() {
        Logger2.debug("QT_ScreenSwitchProxy", "switch2OriginalScreen mScreenState=" + screenState);
        // Returns when both bits of 514 are set. Example: 258 & 514 is 2, so 258 proceeds and ends
        // as 514.
        if ((screenState & 514) == 514) {
            return;
        }
        if (!player.isNativeCore()) {
            if (switchRetries <= 3 && player.isScreenOn && player.playerParams.callBack.isSeekable()) {
                player.startPlayback();
            } else {
                player.pausePlayback();
            }
        } else {
            if (!player.playerParams.callBack.isSeekable()) {
                player.pausePlayback();
            }
        }
        player.playerParams.callBack.onRenderFrame();
        screenState = 514;
    }
}
