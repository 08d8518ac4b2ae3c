package app.media.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;

public class AsfUtil {

    public static final byte[] HEADER_GUID = {};

    public static final byte[] DATA_OBJECT_GUID = {};
    public static final byte[] SIMPLE_INDEX_GUID = {};
    public static final byte[] INDEX_GUID = {};

    public static final byte[] FILE_PROPERTIES_GUID = {};
    public static final byte[] STREAM_PROPERTIES_GUID = {};
    public static final byte[] CODEC_LIST_GUID = {};
    public static final byte[] HEADER_EXTENSION_GUID = {};
    public static final byte[] CONTENT_DESCRIPTION_GUID = {};
    public static final byte[] EXTENDED_CONTENT_DESCRIPTION_GUID = {};
    public static final byte[] AUDIO_STREAM_GUID = {};
    public static final byte[] VIDEO_STREAM_GUID = {};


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

        for (int i = 3; i >= 0; i--) {
            value = value << 8 | (0xFF & buffer[i]);
        }

        return value;
    }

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

    public static short readUInt16(ExtractorInput data) throws java.io.IOException {
        byte[] shortBytes = new byte[2];
        data.peekFully(shortBytes, 0, 2, true);
        short shortVal = 0;
        for (int i = 1; i >=0 ; i--) {
            shortVal = (short) ((shortVal << 8) | (shortBytes[i] & 0xFF));
        }

        return shortVal;
    }

    public static int readUInt32(ExtractorInput data) throws java.io.IOException {
        byte[] value = new byte[4];
        data.peekFully(value, 0, 4, true);
        int intVal = 0;
        for (int i = 3; i >= 0; i--) {
            intVal = intVal << 8 | (value[i] & 0xFF);
        }

        return intVal;
    }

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
