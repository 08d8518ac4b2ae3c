/*
 * Handles the state reached once media is prepared. enter notifies the controller view and then
 * immediately moves on to replay, so this state is normally left before enter returns.
 */
package app.player.state;

import android.util.Log;

import com.elvino.transfer.library.player.MediaPlayerCore;

import app.log2.Logger2;

public class PreparedState implements PlayerState {
    public MediaPlayerCore core;
    public StateContext machine;

    public PreparedState(MediaPlayerCore corePlayer, StateContext stateContext) {
        core = corePlayer;
        machine = stateContext;
    }

    @Override
    public void doAction(int action) {
        Log.i("i", "doAction msgId = " + action);
        switch (action) {
            case 4098:
                ((StateMachine) machine).jump(3, 4098);
                break;
            case 4100:
                ((StateMachine) machine).jump(6, 4100);
                break;
            case 12293:
                ((StateMachine) machine).jump(0, 12293);
                break;
        }
    }

    @Override
    public void enter(int parm) {
        Log.i("i", "entry");
        Logger2.log("QT_MediaPlayerCore", "setPreparedState");
        if (core.getControllerView() != null) {
            core.getControllerView().preparedStatus();
        }
        // jump has already made this the current state, so dispatching 4098 reaches this doAction
        // and calls jump(3, 4098). ReplayState.enter then gets 4098, not 12294, and calls
        // core.startPlayback().
        StateMachine stateMachine = core.stateMachine;
        if (stateMachine != null) {
            stateMachine.dispatch(4098);
        }
    }

    @Override
    public void exit() {
    }
}
