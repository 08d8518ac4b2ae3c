/*
 * Handles the state after playback completes. enter notifies the controller view, and doAction
 * maps four action codes to jumps on the shared machine; any other code is ignored.
 */
package app.player.state;

import com.elvino.transfer.library.player.MediaPlayerCore;

import app.log2.Logger2;

public class CompleteState implements PlayerState {
    public MediaPlayerCore core;
    /**
     * Must be a StateMachine at run time, because every transition casts it to call jump.
     */
    public StateContext machine;

    public CompleteState(MediaPlayerCore corePlayer, StateContext stateContext) {
        core = corePlayer;
        machine = stateContext;
    }

    @Override
    public void doAction(int action) {
        switch (action) {
            case 4097:
                ((StateMachine) machine).jump(0, 4097);
                break;
            case 12289:
                ((StateMachine) machine).jump(1, 12289);
                break;
            case 12293:
                ((StateMachine) machine).jump(0, 12293);
                break;
            // Jumps to replay (index 3) with parm 12294, which selects ReplayState.enter's restart
            // branch instead of a plain startPlayback.
            case 12294:
                ((StateMachine) machine).jump(3, 12294);
                break;
        }
    }

    @Override
    public void enter(int parm) {
        Logger2.log("QT_MediaPlayerCore", "setCompleteState");
        if (core.getControllerView() != null) {
            core.getControllerView().completeState();
        }
    }

    @Override
    public void exit() {
    }
}
