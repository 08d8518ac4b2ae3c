package app.player.state;

import com.elvino.transfer.library.player.MediaPlayerCore;

import app.log2.Logger2;

/**
 * The paused state (4) of StateMachine, entered by 12291 from preparing or playing. 12290 plays on
 * and 12294 plays again from the start, both through the playing state (3).
 */
public class PlayingState implements PlayerState {
    public MediaPlayerCore core;
    public StateContext machine;

    public PlayingState(MediaPlayerCore corePlayer, StateContext stateContext) {
        core = corePlayer;
        machine = stateContext;
    }

    @Override
    public void doAction(int action) {
        switch (action) {
            case 4097:
                ((StateMachine) machine).jump(0, 4097);
                break;
            case 12293:
                ((StateMachine) machine).jump(0, 12293);
                break;
            case 4100:
                ((StateMachine) machine).jump(6, 4100);
                break;
            case 12289:
                ((StateMachine) machine).jump(1, 12289);
                break;
            case 12290:
                ((StateMachine) machine).jump(3, 12290);
                break;
            case 12294:
                ((StateMachine) machine).jump(3, 12294);
                break;
        }
    }

    @Override
    public void enter(int parm) {
        Logger2.log("QT_MediaPlayerCore", "setPauseState");
        if (core.player != null) {
            core.player.pause();
        }
        if (core.getControllerView() != null) {
            core.getControllerView().pauseState();
        }
        if (core.callback != null) {
            core.callback.onPlayerPause();
        }
    }

    @Override
    public void exit() {
    }
}
