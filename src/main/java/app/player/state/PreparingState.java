/*
 * Handles media preparation. enter notifies the controller view and passes core.mediaUrl to the
 * video player, then waits for a later action code. With no urls or no player, it dispatches 8193
 * to itself, which returns to idle. Other codes lead to prepared (4099), play error (4100),
 * playing (12291) or idle (12293).
 */
package app.player.state;

import android.util.Log;

import com.elvino.transfer.library.player.MediaPlayerCore;

import player.core.VideoPlayer;
import app.log2.Logger2;

public class PreparingState implements PlayerState {
    public MediaPlayerCore core;
    public StateContext machine;

    public PreparingState(MediaPlayerCore corePlayer, StateContext stateContext) {
        core = corePlayer;
        machine = stateContext;
    }

    @Override
    public void doAction(int action) {
        Log.i("j", "doAction msgId = " + action);
        switch (action) {
            case 4099:
                ((StateMachine) machine).jump(2, 4099);
                break;
            case 4100:
                ((StateMachine) machine).jump(6, 4100);
                break;
            case 8193:
                ((StateMachine) machine).jump(0, 8193);
                break;
            case 12291:
                ((StateMachine) machine).jump(4, 12291);
                break;
            case 12293:
                ((StateMachine) machine).jump(0, 12293);
                break;
        }
    }

    @Override
    public void enter(int parm) {
        Log.i("j", "entry");
        Logger2.log("QT_MediaPlayerCore", "setPreparingState");
        if (core.getControllerView() != null) {
            core.getControllerView().prepareState();
        }
        String[] urls = core.mediaUrl;
        // Needs a non-empty url list and a player; the player then prepares and the state waits for
        // 4099 (prepared) or 4100 (error).
        if (urls != null && urls.length != 0) {
            VideoPlayer videoPlayer = core.player;
            if (videoPlayer != null) {
                // Setting the source opens it and prepares the decoder.
                videoPlayer.setDataSource(urls);
                // Return here so that the 8193 fallback below is not dispatched.
                return;
            }
        }
        // Reached when the url list is null or empty or core.player is null. Because this state is
        // already current, 8193 goes through its own doAction and jumps to idle (index 0).
        StateMachine stateMachine = core.stateMachine;
        if (stateMachine != null) {
            stateMachine.dispatch(8193);
        }
    }

    @Override
    public void exit() {
    }
}
