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

    /** prefix, count and suffix in a builder, to which more can be appended. */
    public static StringBuilder formatCount(String prefix, int count, String suffix) {
        return new StringBuilder(prefix).append(count).append(suffix);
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

    /** Appends value to the builder and logs the text at debug level under tag. */
    public static void appendLongAndLog(StringBuilder sb, long value, String tag) {
        android.util.Log.d(tag, sb.append(value).toString());
    }

    /** text1 value1 text2 value2 text3 in a builder, to which more can be appended. */
    public static StringBuilder concat(String text1, Object value1, String text2, Object value2, String text3) {
        return new StringBuilder(text1).append(value1).append(text2).append(value2).append(text3);
    }

    /** text, value and suffix in a builder, to which more can be appended. */
    public static StringBuilder concatLong(String text, long value, String suffix) {
        return new StringBuilder(text).append(value).append(suffix);
    }

    /** Puts two key/value pairs on the event and sends it. */
    public static void addParams(app.stats.event.EventBuilder event, String key1, String value1, String key2, String value2) {
        event.put(key1, value1);
        event.put(key2, value2);
        event.send();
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

    /** Puts value under key and gives the count of the selected files of type nextType, for the next key. */
    public static String putValue(java.util.Map<String, String> map, String key, String value,
                                  com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel viewModel, int nextType) {
        map.put(key, value);
        return String.valueOf(viewModel.getNumByType(nextType));
    }

    /** Puts the size of list under key and gives a copy of it that the caller extends. */
    public static java.util.ArrayList<Object> putList(java.util.List<?> list, java.util.Map<String, String> map, String key) {
        map.put(key, String.valueOf(list.size()));
        return new java.util.ArrayList<Object>(list);
    }

    /** A boolean of the preferences file prefName; name and label only say what is read. */
    public static boolean readFlag(String name, String label, String prefName, int mode, String key, boolean defaultValue) {
        return app.common.AppContext.INSTANCE.getContext().getSharedPreferences(prefName, mode).getBoolean(key, defaultValue);
    }

    /** Shows a resource text as a toast. */
    public static void showToast(int resId, android.content.Context context, int duration) {
        app.ui.widget.toast.ToastsKt.showToast(resId, context, duration);
    }

    /** Shows a resource text, formatted with formatArgs, as a toast. */
    public static void showToast(int resId, Object[] formatArgs, android.content.Context context, int duration) {
        app.ui.widget.toast.ToastsKt.showToast(resId, formatArgs, context, duration);
    }

    /** Sets a resource text on a view; name is the view's name in the layout. */
    public static void setTextWithResource(android.widget.TextView view, String name, int resId) {
        view.setText(resId);
    }
    /** Appends the length of value modulo mod (one digit of a build fingerprint). */
    public static void appendLengthModulo(String value, int mod, StringBuilder sb) {
        sb.append((value == null ? 0 : value.length()) % mod);
    }

    public static String concatLong(String text, long value) {
        return text + value;
    }

    public static String format(String text, String value) {
        return text + value;
    }

    /** Logs text + value at debug level under tag. */
    public static void log(String text, String value, String tag, Throwable error) {
        android.util.Log.d(tag, text + value, error);
    }

    public static void logDebug(String text, String value, String tag, Throwable error) {
        log(text, value, tag, error);
    }

    /** Logs text + value as an error under tag. */
    public static void report(String text, String value, String tag, Throwable error) {
        android.util.Log.e(tag, text + value, error);
    }
    public static String concatString(String text, String value) {
        return text + value;
    }

    public static String concatInt(String text, int value) {
        return text + value;
    }

    public static void concatAndLog(String text, String value, String tag, Throwable error) {
        log(text, value, tag, error);
    }

    public static void logConcat(String text, String value, String tag, Throwable error) {
        log(text, value, tag, error);
    }

    public static String join(String first, String second, String third) {
        return first + second + third;
    }

    /** Appends value in hex to the builder and returns the whole text. */
    public static String appendHex(int value, StringBuilder sb) {
        return sb.append(Integer.toHexString(value)).toString();
    }
}
