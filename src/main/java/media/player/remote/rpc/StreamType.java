package media.player.remote.rpc;

/** State of the remote player. The value on the wire is the position in this list. */
public enum StreamType implements org.apache.thrift.TEnum {
    IDLE(0),
    LOADED(1),
    STOPPED(2),
    PAUSED(3),
    PLAYING(4),
    QUIT(5),
    BUFFERING(6),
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
