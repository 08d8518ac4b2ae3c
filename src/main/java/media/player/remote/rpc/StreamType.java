package media.player.remote.rpc;

/** State of the remote player. The value on the wire is the position in this list. */
public enum StreamType implements org.apache.thrift.TEnum {
    NO_SOURCE(0),
    PREPARING_MEDIA(1),
    READY_TO_PLAY(2),
    PLAYING(3),
    PAUSED(4),
    SEEKING(5),
    FINISHED(6),
    ERROR(7);

    public final int value;

    StreamType(int value) {
        this.value = value;
    }

    /** The constant with this wire value, or null for a value this side does not know. */
    public static StreamType fromValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }

    @Override
    public int getValue() {
        return this.value;
    }
}
