package app.log.file;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats times with one date pattern; safe to share between threads. */
public final class TimeFormatter {
    private final SimpleDateFormat format;

    private TimeFormatter(String pattern) {
        format = new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    public static TimeFormatter create(String pattern) {
        return new TimeFormatter(pattern);
    }

    public synchronized String format(long timeMillis) {
        return format.format(new Date(timeMillis));
    }
}
