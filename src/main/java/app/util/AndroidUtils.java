package app.util;

import android.media.MediaFormat;

import com.google.android.exoplayer2.util.MediaFormatUtil;
import com.google.android.exoplayer2.util.TraceUtil;
import com.google.android.exoplayer2.video.ColorInfo;

import java.util.List;

/**
 * Android helpers the app shares: trace sections and the MediaFormat keys a decoder is configured
 * with (handed on to ExoPlayer's utilities).
 */
public final class AndroidUtils {

    private AndroidUtils() {
    }

    public static void beginSection(String name) {
        TraceUtil.beginSection(name);
    }

    public static void endSection() {
        TraceUtil.endSection();
    }

    /** Puts the codec-specific data buffers ("csd-0", "csd-1", ...) into the format. */
    public static void applyInitializationData(MediaFormat format, List<byte[]> initializationData) {
        MediaFormatUtil.setCsdBuffers(format, initializationData);
    }

    /** Sets the key unless the value is Format.NO_VALUE. */
    public static void setInteger(MediaFormat format, String key, int value) {
        MediaFormatUtil.maybeSetInteger(format, key, value);
    }

    /** Sets the colour keys of the format when there is colour information. */
    public static void applyColorInfo(MediaFormat format, ColorInfo colorInfo) {
        MediaFormatUtil.maybeSetColorInfo(format, colorInfo);
    }
    /** True for a null or empty text. */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(String text) {
        return isEmpty(text);
    }

    /** True for a null text or one of blanks only. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** Null-safe equality. */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isEqual(Object a, Object b) {
        return equal(a, b);
    }

    /** The flags of the values, or-ed together. */
    public static int toFlags(org.apache.thrift.TEnum... values) {
        int flags = 0;
        for (org.apache.thrift.TEnum value : values) {
            flags |= value.getValue();
        }
        return flags;
    }

    /** True when every bit of value is set in flags. */
    public static boolean hasFlag(int flags, org.apache.thrift.TEnum value) {
        return (flags & value.getValue()) == value.getValue();
    }

    public static boolean hasAnyFlag(int flags, org.apache.thrift.TEnum[] values) {
        for (org.apache.thrift.TEnum value : values) {
            if (hasFlag(flags, value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAnyOf(int flags, org.apache.thrift.TEnum[] values) {
        return hasAnyFlag(flags, values);
    }
}
