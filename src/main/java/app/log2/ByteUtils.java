package app.log2;

/**
 * Byte array helpers: the lower-case hex form of bytes, as cache file names (an MD5 digest) and
 * playback reports (an encrypted file's tail) use it.
 */
public final class ByteUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private ByteUtils() {
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
        }
        return sb.toString();
    }

    public static String bytesToString(byte[] bytes) {
        return toHex(bytes);
    }
}
