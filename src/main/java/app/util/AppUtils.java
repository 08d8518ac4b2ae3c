package app.util;

import android.content.Context;
import android.graphics.Bitmap;

import app.activation.state.Logger2;
import app.image.loader.blur.BlurOptions;
import app.stats.event.EventBuilder;

/** Shortcuts to the app log and statistics events (Logger2). */
public final class AppUtils {
    private AppUtils() {
    }

    public static void logWarn(String tag, String msg) {
        Logger2.logWarn(tag, msg);
    }

    public static EventBuilder newEvent(String action) {
        return Logger2.newEvent(action);
    }

    /**
     * A blurred copy of the bitmap: scaled down by options.sampling, then box-blurred with
     * options.radius, horizontally and vertically.
     */
    public static Bitmap blurBitmap(Context context, Bitmap source, BlurOptions options) {
        int sampling = Math.max(1, options.sampling);
        int w = Math.max(1, source.getWidth() / sampling);
        int h = Math.max(1, source.getHeight() / sampling);
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(0, options.radius);
        boxBlur(pixels, w, h, r, 1, w);
        boxBlur(pixels, h, w, r, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Averages each pixel with its r neighbours on each side along one direction (step). */
    private static void boxBlur(int[] pixels, int length, int lines, int r, int step, int lineStep) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int c = line[k];
                    a += c >>> 24;
                    red += (c >> 16) & 0xFF;
                    green += (c >> 8) & 0xFF;
                    blue += c & 0xFF;
                    n++;
                }
                pixels[start + i * step] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | (blue / n);
            }
        }
    }

    /** The dp value in pixels on this screen. */
    public static int dp2px(android.content.Context context, float dp) {
        return app.activation.state.Logger2.dpToPx(context, dp);
    }

    public static int dpToPx(android.content.Context context, float dp) {
        return app.activation.state.Logger2.dpToPx(context, dp);
    }

    public static boolean isNotEmpty(Object o) {
        return app.activation.state.Logger2.isNotEmpty(o);
    }

    public static boolean deleteFile(String path) {
        return app.activation.state.Logger2.deleteFile(path);
    }

    public static void logError(String tag, String message, Throwable e) {
        app.activation.state.Logger2.error(tag, message, e);
    }

    /** The app preferences (Logger2's), as the player guide stores its progress: 0 when unset. */
    public static int getInt(String key) {
        return Logger2.getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        Logger2.putInt(key, value);
    }

    public static boolean getValue(String key, boolean def) {
        return Logger2.getBoolean(key, def);
    }

    public static void putValue(String key, boolean value) {
        Logger2.putBoolean(key, value);
    }
}
