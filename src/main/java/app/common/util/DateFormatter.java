/*
 * Formats an epoch-millisecond time with a caller-supplied pattern and locale, returning null when
 * formatting fails.
 */
package app.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    public static String format2(long time, String fmt, Locale locale) {
        String formattedDate = null;
        Date date = new Date(time);
        try {
            // A new formatter is built on each call, so no SimpleDateFormat instance is shared
            // between threads.
            SimpleDateFormat format = new SimpleDateFormat(fmt, locale);
            formattedDate = format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedDate;
    }
}
