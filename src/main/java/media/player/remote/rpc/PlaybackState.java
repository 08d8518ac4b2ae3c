package media.player.remote.rpc;

/** Condition (quality) of the remote player's playback. The value on the wire is the position in this list. */
public enum PlaybackState implements org.apache.thrift.TEnum {
    GOOD(0),
    WARNING_CONTENT(1),
    WARNING_BANDWIDTH(2),
    ERROR_CONTENT(3),
    ERROR_CHANNEL(4),
    ERROR_UNKNOWN(5);

    public final int value;

    PlaybackState(int value) {
        this.value = value;
    }

    /** The constant with this wire value, or null for a value this side does not know. */
    public static PlaybackState fromValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }

    @Override
    public int getValue() {
        return this.value;
    }
}
