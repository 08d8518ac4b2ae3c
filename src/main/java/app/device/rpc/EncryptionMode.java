/*
 * Defines the encryption modes as Thrift enum values. Each shared constant carries an int code,
 * getValue exposes that code for serialization, and fromString maps an upper-case name to the
 * matching constant.
 */
package app.device.rpc;

import java.io.Serializable;
import org.apache.thrift.TEnum;

public class EncryptionMode implements TEnum, Serializable {
    public static final EncryptionMode noEncryption = new EncryptionMode(0);
    public static final EncryptionMode externalEncryption = new EncryptionMode(1);
    public static final EncryptionMode serviceEncryption = new EncryptionMode(2);
    public static final EncryptionMode internalEncryption = new EncryptionMode(4);
    public static final EncryptionMode authenticated = new EncryptionMode(8);
    /**
     * Codes 1, 2, 4 and 8 are single bits, and 9 is 8 plus 1: the authenticated bit and the
     * externalEncryption bit together.
     */
    public static final EncryptionMode authenticatedExternalEncryption = new EncryptionMode(9);

    public final int value;

    public EncryptionMode(final int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive. Any other string, including null, yields null because
     * the literal's equals returns false, so callers must handle a null result.
     */
    public static EncryptionMode fromString(final String input) {
        EncryptionMode result;
        if ("NO_ENCRYPTION".equals(input)) {
            result = EncryptionMode.noEncryption;
        } else if ("EXTERNAL_ENCRYPTION".equals(input)) {
            result = EncryptionMode.externalEncryption;
        } else if ("SERVICE_ENCRYPTION".equals(input)) {
            result = EncryptionMode.serviceEncryption;
        } else if ("INTERNAL_ENCRYPTION".equals(input)) {
            result = EncryptionMode.internalEncryption;
        } else if ("AUTHENTICATED".equals(input)) {
            result = EncryptionMode.authenticated;
        } else if ("AUTHENTICATED_EXTERNAL_ENCRYPTION".equals(input)) {
            result = EncryptionMode.authenticatedExternalEncryption;
        } else {
            result = null;
        }
        return result;
    }
}
