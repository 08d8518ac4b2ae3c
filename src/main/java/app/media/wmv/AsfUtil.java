/*
 * Holds the 16-byte identifiers that the header objects compare against, plus little-endian
 * integer readers over an ExtractorInput. Readers without the Buffered suffix use peekFully, so
 * they move only the peek position and a caller can keep peeking through a whole header; the
 * Buffered ones and readUIntN use readFully and consume input. Every reader assembles bytes from
 * last to first, so the first byte read ends up least significant.
 */
package app.media.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;

public class AsfUtil {

    /**
     * Identifiers are matched byte for byte by guidEquals; the header parser dispatches on the
     * first 16 bytes of each child object.
     */
    public static final byte[] HEADER_GUID = {0x30, 0x26, (byte) 0xB2, 0x75, (byte) 0x8E, 0x66, (byte) 0xCF, 0x11, (byte) 0xA6, (byte) 0xD9, 0x00, (byte) 0xAA, 0x00, 0x62, (byte) 0xCE, 0x6C};

    public static final byte[] DATA_OBJECT_GUID = {0x36, 0x26, (byte) 0xB2, 0x75, (byte) 0x8E, 0x66, (byte) 0xCF, 0x11, (byte) 0xA6, (byte) 0xD9, 0x00, (byte) 0xAA, 0x00, 0x62, (byte) 0xCE, 0x6C};
    public static final byte[] SIMPLE_INDEX_GUID = {(byte) 0x90, 0x08, 0x00, 0x33, (byte) 0xB1, (byte) 0xE5, (byte) 0xCF, 0x11, (byte) 0x89, (byte) 0xF4, 0x00, (byte) 0xA0, (byte) 0xC9, 0x03, 0x49, (byte) 0xCB};
    public static final byte[] INDEX_GUID = {(byte) 0xD3, 0x29, (byte) 0xE2, (byte) 0xD6, (byte) 0xDA, 0x35, (byte) 0xD1, 0x11, (byte) 0x90, 0x34, 0x00, (byte) 0xA0, (byte) 0xC9, 0x03, 0x49, (byte) 0xBE};

    public static final byte[] FILE_PROPERTIES_GUID = {(byte) 0xA1, (byte) 0xDC, (byte) 0xAB, (byte) 0x8C, 0x47, (byte) 0xA9, (byte) 0xCF, 0x11, (byte) 0x8E, (byte) 0xE4, 0x00, (byte) 0xC0, 0x0C, 0x20, 0x53, 0x65};
    public static final byte[] STREAM_PROPERTIES_GUID = {(byte) 0x91, 0x07, (byte) 0xDC, (byte) 0xB7, (byte) 0xB7, (byte) 0xA9, (byte) 0xCF, 0x11, (byte) 0x8E, (byte) 0xE6, 0x00, (byte) 0xC0, 0x0C, 0x20, 0x53, 0x65};
    public static final byte[] CODEC_LIST_GUID = {0x40, 0x52, (byte) 0xD1, (byte) 0x86, 0x1D, 0x31, (byte) 0xD0, 0x11, (byte) 0xA3, (byte) 0xA4, 0x00, (byte) 0xA0, (byte) 0xC9, 0x03, 0x48, (byte) 0xF6};
    public static final byte[] HEADER_EXTENSION_GUID = {(byte) 0xB5, 0x03, (byte) 0xBF, 0x5F, 0x2E, (byte) 0xA9, (byte) 0xCF, 0x11, (byte) 0x8E, (byte) 0xE3, 0x00, (byte) 0xC0, 0x0C, 0x20, 0x53, 0x65};
    public static final byte[] CONTENT_DESCRIPTION_GUID = {0x33, 0x26, (byte) 0xB2, 0x75, (byte) 0x8E, 0x66, (byte) 0xCF, 0x11, (byte) 0xA6, (byte) 0xD9, 0x00, (byte) 0xAA, 0x00, 0x62, (byte) 0xCE, 0x6C};
    public static final byte[] EXTENDED_CONTENT_DESCRIPTION_GUID = {0x40, (byte) 0xA4, (byte) 0xD0, (byte) 0xD2, 0x07, (byte) 0xE3, (byte) 0xD2, 0x11, (byte) 0x97, (byte) 0xF0, 0x00, (byte) 0xA0, (byte) 0xC9, 0x5E, (byte) 0xA8, 0x50};
    public static final byte[] AUDIO_STREAM_GUID = {0x40, (byte) 0x9E, 0x69, (byte) 0xF8, 0x4D, 0x5B, (byte) 0xCF, 0x11, (byte) 0xA8, (byte) 0xFD, 0x00, (byte) 0x80, 0x5F, 0x5C, 0x44, 0x2B};
    public static final byte[] VIDEO_STREAM_GUID = {(byte) 0xC0, (byte) 0xEF, 0x19, (byte) 0xBC, 0x4D, 0x5B, (byte) 0xCF, 0x11, (byte) 0xA8, (byte) 0xFD, 0x00, (byte) 0x80, 0x5F, 0x5C, 0x44, 0x2B};


    /**
     * Compares exactly the first 16 positions, so both arrays need at least 16 entries or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static boolean guidEquals(byte[] a, byte[] b) {
        for (int i = 0; i < 16; i++) {
            if (a[i] != b[i]) return false;
        }

        return true;
    }

    public static int readUInt32Buffered(ExtractorInput data) throws java.io.IOException {
        int value = 0;
        byte[] buffer = new byte[4];
        data.readFully(buffer, 0, 4, true);

        // Shifts in bytes from index 3 down to 0, e.g. {0x01, 0x02, 0x03, 0x04} yields 0x04030201.
        for (int i = 3; i >= 0; i--) {
            value = value << 8 | (0xFF & buffer[i]);
        }

        return value;
    }

    /**
     * Peeks eight bytes and combines them little-endian; a last byte of 0x80 or more gives a
     * negative long.
     */
    public static long readUInt64(ExtractorInput data) throws java.io.IOException {
        byte[] longBytes = new byte[8];
        data.peekFully(longBytes, 0, 8, true);
        long longVal = 0;
        for (int i = 7; i >=0 ; i--) {
            longVal = (longVal << 8) | (longBytes[i] & 0xFF);
        }

        return longVal;
    }

    public static long readUInt64Buffered(ExtractorInput data) throws java.io.IOException {
        byte[] longBytes = new byte[8];
        data.readFully(longBytes, 0, 8, true);
        long longVal = 0;
        for (int i = 7; i >=0 ; i--) {
            longVal = (longVal << 8) | (longBytes[i] & 0xFF);
        }

        return longVal;
    }

    /**
     * The result is a signed short, so stored values from 0x8000 up come back negative, e.g.
     * {0xFF, 0xFF} gives -1, and callers widening it keep that sign.
     */
    public static short readUInt16(ExtractorInput data) throws java.io.IOException {
        byte[] shortBytes = new byte[2];
        data.peekFully(shortBytes, 0, 2, true);
        short shortVal = 0;
        for (int i = 1; i >=0 ; i--) {
            shortVal = (short) ((shortVal << 8) | (shortBytes[i] & 0xFF));
        }

        return shortVal;
    }

    /**
     * Returns a signed int, so values from 0x80000000 up appear negative.
     */
    public static int readUInt32(ExtractorInput data) throws java.io.IOException {
        byte[] value = new byte[4];
        data.peekFully(value, 0, 4, true);
        int intVal = 0;
        for (int i = 3; i >= 0; i--) {
            intVal = intVal << 8 | (value[i] & 0xFF);
        }

        return intVal;
    }

    /**
     * Reads and consumes the given number of bytes; with more than four, the higher-index bytes
     * are shifted out of the int and only bytes 0 to 3 remain in the result.
     */
    public static int readUIntN(ExtractorInput data, int bytes) throws java.io.IOException {
        byte[] value = new byte[bytes];
        data.readFully(value, 0, bytes, true);
        int intVal = 0;
        for (int i = bytes - 1; i >= 0; i--) {
            intVal = intVal << 8 | (value[i] & 0xFF);
        }

        return intVal;
    }
}
