package util.text;

/**
 * String building helpers.
 */
public final class StringFormatter {
    private StringFormatter() {
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start == null ? "" : start);
    }

    public static StringBuilder newBuilder(String start) {
        return builder(start);
    }

    public static String concat(String text, Object value) {
        return text + value;
    }

    /** Appends each part to the builder and returns the whole text. */
    public static String appendAll(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** base and path joined by one '/'; a null base gives the path alone. */
    public static String joinPath(String base, String path) {
        if (base == null) {
            return path == null ? "" : path;
        }
        if (path == null || path.isEmpty()) {
            return base;
        }
        boolean slashEnd = base.endsWith("/");
        boolean slashStart = path.startsWith("/");
        if (slashEnd && slashStart) {
            return base + path.substring(1);
        }
        return slashEnd || slashStart ? base + path : base + "/" + path;
    }

    /** Appends value to the builder and logs the text at debug level under tag. */
    public static void appendAndLog(StringBuilder sb, int value, String tag) {
        android.util.Log.d(tag, sb.append(value).toString());
    }

    /** Logs prefix + value at debug level under tag. */
    public static void logWithPrefix(String prefix, String value, String tag) {
        android.util.Log.d(tag, prefix + value);
    }

    /** Appends the error to the builder and logs the text at error level under tag. */
    public static void logError(Throwable error, StringBuilder sb, String tag) {
        android.util.Log.e(tag, sb.append(error).toString());
    }

    /** True for a non-empty path of a file that exists. */
    public static boolean checkPath(String path) {
        return path != null && !path.isEmpty() && new java.io.File(path).exists();
    }

    /** The url with prefix + query appended after '?', or after '&' when it has a query already. */
    public static String appendQuery(String url, String prefix, String query) {
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + prefix + query;
    }

    /** A label to put before a value. */
    public static String label(String text) {
        return text == null ? "" : text;
    }

    /** The label followed by the milliseconds from start to now. */
    public static String formatElapsed(long now, long start, String label) {
        return label + (now - start);
    }
}
