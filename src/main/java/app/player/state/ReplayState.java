/*
 * Starts or restarts playback. Entered with 12294 from the complete state, it restarts the player
 * in place, re-posts message 9 on the player handler and reports onPlayerPlay to the callback.
 * Entered with any other code, such as 4098 from the prepared state, it calls
 * core.startPlayback(). While here, 4099 and 12290 call startPlayback again without a transition;
 * the other listed codes move to idle, preparing, playing, complete or play error.
 */
package app.player.state;

import android.os.Handler;
import android.util.Log;

import com.elvino.transfer.library.player.MediaPlayerCore;

import player.core.PlayerControl;
import player.core.VideoPlayer;
import app.log2.Logger2;

public class ReplayState implements PlayerState {
    public MediaPlayerCore core;
    public StateContext machine;

    public ReplayState(MediaPlayerCore corePlayer, StateContext stateContext) {
        core = corePlayer;
        machine = stateContext;
    }

    @Override
    public void doAction(int action) {
        Log.i("h", "doAction msgId = " + action);
        switch (action) {
            case 4097:
                ((StateMachine) machine).jump(0, 4097);
                break;
            case 12293:
                ((StateMachine) machine).jump(0, 12293);
                break;
            // Handled in place: current stays this state and playback is started again.
            case 4099:
                core.startPlayback();
                break;
            case 4100:
                ((StateMachine) machine).jump(6, 4100);
                break;
            case 4101:
                ((StateMachine) machine).jump(5, 4101);
                break;
            case 12289:
                ((StateMachine) machine).jump(1, 12289);
                break;
            case 12290:
                core.startPlayback();
                break;
            case 12291:
                ((StateMachine) machine).jump(4, 12291);
                break;
        }
    }

    @Override
    public void enter(int parm) {
        Log.i("h", "entry");
        if (parm == 12294) {
            Logger2.log("QT_MediaPlayerCore", "setRePlayState");
            // For any player status other than 2001, the player pauses, seeks to 0 and starts
            // again. Status 2001 takes the else branch, which only pauses.
            if (core.player.getPlayerState() != 2001) {
                VideoPlayer videoPlayer = core.player;
                if (videoPlayer != null) {
                    videoPlayer.pause();
                    core.player.seekTo(0);
                }
                VideoPlayer player = core.player;
                if (player != null) {
                    player.start();
                }
                Handler handler = core.playerHandler;
                if (handler != null) {
                    // Removing any pending message 9 before posting it again leaves a single one,
                    // due 100 ms later, so repeated replays do not stack them.
                    handler.removeMessages(9);
                    core.playerHandler.sendEmptyMessageDelayed(9, 100L);
                }
                PlayerControl control = core.callback;
                if (control != null) {
                    control.onPlayerPlay();
                }
            } else {
                VideoPlayer videoPlayer = core.player;
                if (videoPlayer != null) {
                    videoPlayer.pause();
                }
                Handler handler = core.playerHandler;
                if (handler != null) {
                    handler.removeMessages(9);
                    core.playerHandler.sendEmptyMessageDelayed(9, 100L);
                }
                PlayerControl control = core.callback;
                if (control != null) {
                    control.onPlayerPlay();
                }
            }
            if (core.getControllerView() != null) {
                core.getControllerView().replayState();
            }
        } else {
            // Reached, for example, on the jump from PreparedState with 4098.
            this.core.startPlayback();
        }
    }

    @Override
    public void exit() {
    }
}
