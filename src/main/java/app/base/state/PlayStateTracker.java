package app.base.state;

import java.util.HashMap;
import java.util.Map;

/** Flags of what the player has done in this process (e.g. "start_play"), found through ServiceLocator. */
public class PlayStateTracker {
    private final Map<String, Boolean> states = new HashMap<>();

    public synchronized void setState(String key, boolean value) {
        states.put(key, value);
    }
}
