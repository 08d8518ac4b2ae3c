/*
 * Handles the playback error state. enter reports the error to the controller view, and only 4097
 * (idle) and 12289 (preparing) leave it; other codes are ignored.
 */
package app.player.state;

import com.elvino.transfer.library.player.MediaPlayerCore;

import app.log2.Logger2;

public class PlayErrorState implements PlayerState {
    public MediaPlayerCore core;
    /**
     * Cast to StateMachine on every transition, so it must be one.
     */
    public StateContext machine;

    public PlayErrorState(MediaPlayerCore corePlayer, StateContext stateContext) {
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
        }
    }

    @Override
    public void enter(int parm) {
        Logger2.log("QT_MediaPlayerCore", "setPlayErrState");
        if (core.getControllerView() != null) {
            core.getControllerView().playErrorState();
        }
    }

    @Override
    public void exit() {
    }
}
