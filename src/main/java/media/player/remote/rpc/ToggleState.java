/*
 * Two-state value numbered 0 for disabled and 1 for enabled on the wire, with fromValue turning a
 * read integer back into the shared constant.
 */
package media.player.remote.rpc;

import java.io.Serializable;

public class ToggleState implements org.apache.thrift.TEnum, Serializable {
    public static final ToggleState DISABLED;
    public static final ToggleState ENABLED;
    public final int value;
    
    public ToggleState(final int value) {
        this.value = value;
    }
    
    /**
     * Any number other than 0 or 1, e.g. 2, yields null, so callers must handle an unrecognised
     * value.
     */
    public static ToggleState fromValue(final int value) {
        switch (value) {
            case 0: {
                return ToggleState.DISABLED;
            }
            case 1: {
                return ToggleState.ENABLED;
            }
            default: {
                return null;
            }
        }
    }
    
    @Override
    public int getValue() {
        return this.value;
    }
    
    static {
        DISABLED = new ToggleState(0);
        ENABLED = new ToggleState(1);
    }
}
