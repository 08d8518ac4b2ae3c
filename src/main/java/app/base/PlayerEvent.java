package app.base;

/** A player event posted on the EventBus: what happened, and its value. */
public class PlayerEvent {
    public final String action;
    public final Object value;

    public PlayerEvent(String action, Object value) {
        this.action = action;
        this.value = value;
    }
}
