/*
 * Lenient parsing of numeric strings that returns 0 for null, empty or unparsable input instead of
 * throwing.
 */
package app.log2;

import android.text.TextUtils;

import java.text.SimpleDateFormat;

public class NumberParser {

    private static SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

    public static int parseInt(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            // Parsing as a double first accepts decimals and truncates toward zero, so "3.9" gives
            // 3 and "-2.5" gives -2.
            return (int) Double.parseDouble(str);
        } catch (Exception e) {
            //继续处理
        }

        return 0;
    }

    public static float parseFloat(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            return Float.parseFloat(str);
        } catch (Exception e) {
            //继续处理
        }

        return 0;
    }
}
