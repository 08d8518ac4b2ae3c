/*
 * Keeps one instance of each player state in a list whose position is jump's state argument, and
 * starts in idle. dispatch forwards an action code to the current state. jump exits the old state,
 * switches to the new one, records the previous and current indexes, and then enters the new state
 * with the triggering code.
 */
package app.player.state;

import android.util.Log;

import com.elvino.transfer.library.player.MediaPlayerCore;

import java.util.ArrayList;
import java.util.List;

public class StateMachine implements StateContext {
    public static final String TAG = "QT_" + StateMachine.class.getSimpleName();
    public List<PlayerState> states;
    /**
     * Both start at 0, which matches the idle state at index 0.
     */
    public int prevStateId;
    public int stateId;
    public boolean busy;
    public PlayerState current;

    public StateMachine(MediaPlayerCore core) {
        this.states = new ArrayList<>();
        this.busy = false;

        ControllerViewManager iddle = new ControllerViewManager(core, this);

        PreparingState preparing = new PreparingState(core, this);

        PreparedState prepared = new PreparedState(core, this);

        ReplayState replay = new ReplayState(core, this);

        PlayingState playing = new PlayingState(core, this);

        CompleteState complete = new CompleteState(core, this);

        PlayErrorState playErrorState = new PlayErrorState(core, this);

        // State indexes used by jump(): 0 idle, 1 preparing, 2 prepared, 3 replay, 4 playing, 5 complete, 6 play error
        states.add(iddle);
        states.add(preparing);
        states.add(prepared);
        states.add(replay);
        states.add(playing);
        states.add(complete);
        states.add(playErrorState);
        current = iddle;
    }

    public void dispatch(int action) {
        current.doAction(action);
    }

    public void jump(int state, int parm) {
        current.exit();
        // An index outside 0 to 6 throws from ArrayList.get, after the old state's exit has
        // already run.
        current = states.get(state);
        prevStateId = stateId;
        stateId = state;
        // enter may dispatch and jump again, as PreparedState and PreparingState do. current can
        // therefore change before this call returns, and the log below then prints the final
        // indexes; for a prepared state that moves on to replay, it prints 2 and 3.
        current.enter(parm);
        Log.d(TAG, "jump mPrevState=" + prevStateId + ", currStateInt=" + stateId);
    }
}
