/*
 * Defines the error codes carried inside SimplePlayerException as shared constants, each holding
 * the integer that goes on the wire, with fromValue mapping a decoded integer back to its
 * constant.
 */
package media.player.remote.rpc;

import java.io.Serializable;

public class ErrorCode implements org.apache.thrift.TEnum, Serializable {
    public static final ErrorCode OK;
    public static final ErrorCode FAILED;
    public static final ErrorCode INVALID;
    public final int value;
    
    public ErrorCode(final int value) {
        this.value = value;
    }
    
    /**
     * Returns one of the three shared instances, so a decoded code compares equal to the constant
     * under the inherited identity equals; any other number, e.g. 3 or -1, gives null.
     */
    public static ErrorCode fromValue(final int value) {
        switch (value) {
            case 0: {
                return ErrorCode.OK;
            }
            case 1: {
                return ErrorCode.FAILED;
            }
            case 2: {
                return ErrorCode.INVALID;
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
        OK = new ErrorCode(0);
        FAILED = new ErrorCode(1);
        INVALID = new ErrorCode(2);
    }
}
