package media.encrypt.cipher;

/**
 * Undoes the cipher of an encrypted partner download's header part (PlayerSwitchReport reads the
 * header through it). The partner layout this tree reads (CommonUtilsKt.loadMediaInfo,
 * DecryptReader) stores that part as it is, so there is nothing to undo and the bytes stay.
 */
public final class ByteWiper {

    public static void transform(byte[] data, int offset, int length) {
    }
}
