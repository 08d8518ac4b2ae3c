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

    /** The service id prefix of the callbacks that the registrar registers. */
    public static final String CALLBACK_SID_PREFIX = "wlink_cb_";
    /** The service id of the registrar. */
    public static final String REGISTRAR_SID = "amzn.registrar";

    /** A device for logs: its name and uuid. */
    public static String describe(app.device.rpc.Device device) {
        return device == null ? "null" : device.friendlyName + " (" + device.uuid + ")";
    }

    /** A callback for logs: its service id and the device it runs on. */
    public static String describe(app.device.rpc.CallbackData callback) {
        if (callback == null) {
            return "null";
        }
        return (callback.callbackService != null ? callback.callbackService.sid : null) + " on " + describe(callback.device);
    }

    /** True for a device without routes: one that is reached locally. */
    public static boolean isEmpty(app.device.rpc.Device device) {
        return device.getRoutesSize() == 0;
    }

    /** True for a service whose security flags ask for a secure connection. */
    public static boolean isSecure(int security) {
        return security != 0;
    }

    /** The protocol that the platform's connections speak. */
    public static org.apache.thrift.protocol.TProtocol getProtocol(org.apache.thrift.transport.TTransport transport) {
        return new org.apache.thrift.protocol.TBinaryProtocol(transport);
    }

    /** True for a service that the registrar made for a callback (registerCallback). */
    public static boolean isCallback(app.device.rpc.ServiceDescription description) {
        return description != null && description.sid != null && description.sid.startsWith(CALLBACK_SID_PREFIX);
    }

    /** The description under which the registrar serves. */
    public static app.device.rpc.ServiceDescription getRegistrarDescription() {
        app.device.rpc.ServiceDescription description = new app.device.rpc.ServiceDescription();
        description.sid = REGISTRAR_SID;
        description.friendlyName = "Registrar";
        return description;
    }
}
