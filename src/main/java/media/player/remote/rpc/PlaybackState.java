package media.player.remote.rpc;

/** Condition (quality) of the remote player's playback. The value on the wire is the position in this list. */
public enum PlaybackState implements org.apache.thrift.TEnum {
    AUTO(0),
    HIGH(1),
    STANDARD(2),
    NONE(3),
    MEDIUM(4),
    LOW(5);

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
