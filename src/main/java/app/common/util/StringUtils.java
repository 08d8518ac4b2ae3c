package app.common.util;

/** Small string checks. */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** The text trimmed, or "" for null, for use as a request parameter. */
    public static String normalize(String s) {
        return s == null ? "" : s.trim();
    }
}
