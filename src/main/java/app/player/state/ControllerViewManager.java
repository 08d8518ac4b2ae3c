package app.player.state;

import com.elvino.transfer.library.player.MediaPlayerCore;

import app.log2.Logger2;

/**
 * The idle state (0) of StateMachine: nothing is loaded or the player was stopped. 12289 starts
 * preparing; a stop (4097, 12293) keeps it here.
 */
public class ControllerViewManager implements PlayerState {
    public MediaPlayerCore core;
    public StateContext machine;

    public ControllerViewManager(MediaPlayerCore corePlayer, StateContext stateContext) {
        core = corePlayer;
        machine = stateContext;
    }

    @Override
    public void doAction(int action) {
        if (action == 12289) {
            ((StateMachine) machine).jump(1, 12289);
        }
    }

    @Override
    public void enter(int parm) {
        Logger2.log("QT_MediaPlayerCore", "setIdleState");
        if (core.getControllerView() != null) {
            core.getControllerView().initState();
        }
    }

    @Override
    public void exit() {
    }
}
