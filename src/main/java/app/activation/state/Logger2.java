package app.activation.state;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.common.AppContext;
import app.identifier.AdvertisingIdInfo;
import app.logging.LogSink;
import app.network.http.RequestOptions;
import app.stats.event.EventBuilder;

/**
 * The app's catch-all helper: logging through the sink that MainApplication installs, statistics
 * events, service lookup, preferences, dp/px and screen metrics, and small file and value checks.
 * Log levels: 1 verbose, 2 debug, 3 info, 4 warn, 5 error.
 */
public final class Logger2 {

    /** The log sink; MainApplication sets it from its LogConfig. Until then, logs go to logcat. */
    public static LogSink logger;

    /** The device's decoder names as a (video, audio) pair, when known. */
    public static Pair decoders;
    public static Pair decoderPair;
    /** The device's decoder MIME types as a (video, audio) pair, filled by CodecTypeLoader. */
    public static Pair<String, String> codecTypes;

    /** ROM name and version, worked out once by their reader. */
    public static String romName;
    public static String romVersion;

    /** The app's preferences; initPreferences() opens them. */
    public static SharedPreferences preferences;

    /** Service interface -> implementation class, for getService. */
    private static final String[][] SERVICES = {
            {"app.activation.contract.ActivationListener", "activation.core.ActivationManager"},
            {"app.session.contract.ActivationDataSource", "app.activation.ActivationData"},
            {"app.session.contract.DataCrypto", "app.crypto.Decryptor"},
            {"app.session.contract.AppContextProvider", "app.apk.AppEnvironment"},
            {"app.net.client.NetConfigProvider", "app.network.NetworkManager"},
            {"app.stats.listener.StatsService", "app.stats.StatsClient"},
            {"app.feedback.FeedbackNavigator", "app.feedback.nav.FeedbackNavigatorImpl"},
            {"app.player.model.PlayerOverlay", "app.ads.impl.NoOpAdListener"},
            {"app.player.model.PlaybackCallback", "app.player.model.HostPlaybackCallback"},
            {"app.player.model.SelectionListener", "app.player.db.FavoriteVideoUpdater"},
            {"app.attribution.config.AppContext", "activation.core.ActivationInfoProvider"},
            {"app.attribution.contract.AttributableContract", "referrer.GpInstallReferrer"},
            {"app.base.contract.ShareAppService", "app.channel.writer.ShareAppServiceImpl"},
            {"app.user.UserAccount", "app.user.GuestAccount"},
    };
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static final Map<String, Object> instances = new HashMap<>();

    private Logger2() {
    }

    // ---------------------------------------------------------------- logging

    public static void write(int level, String tag, String msg, Throwable t, Object... args) {
        String m = msg == null ? "null" : msg;
        String tg = tag == null ? "null" : tag;
        LogSink sink = logger;
        if (sink != null) {
            sink.write(level, tg, m, t, args);
            return;
        }
        int priority = level <= 1 ? Log.VERBOSE : level == 2 ? Log.DEBUG : level == 3 ? Log.INFO
                : level == 4 ? Log.WARN : Log.ERROR;
        Log.println(priority, tg, t == null ? m : m + '\n' + Log.getStackTraceString(t));
    }

    public static void v(String tag, String msg, Object... args) {
        write(1, tag, msg, null, args);
    }

    public static void logVerbose(String tag, String msg, Object... args) {
        write(1, tag, msg, null, args);
    }

    /** Logs a path that is handled, at verbose level. */
    public static void trace(String path) {
        write(1, "trace", path, null);
    }

    public static void d(String tag, String msg, Object... args) {
        write(2, tag, msg, null, args);
    }

    public static void debug(String tag, String msg, Object... args) {
        write(2, tag, msg, null, args);
    }

    public static void logD(String tag, String msg, Object... args) {
        write(2, tag, msg, null, args);
    }

    public static void logDebug(String tag, String msg, Object... args) {
        write(2, tag, msg, null, args);
    }

    /** Logs one named value. */
    public static void logValue(String name, Object value) {
        write(2, "value", name + "=" + value, null);
    }

    public static void log(String tag, String msg, Object... args) {
        write(3, tag, msg, null, args);
    }

    public static void i(String tag, String msg, Object... args) {
        write(3, tag, msg, null, args);
    }

    public static void info(String tag, String msg, Object... args) {
        write(3, tag, msg, null, args);
    }

    public static void logI(String tag, String msg, Object... args) {
        write(3, tag, msg, null, args);
    }

    public static void logInfo(String tag, String msg, Object... args) {
        write(3, tag, msg, null, args);
    }

    public static void w(String tag, String msg, Object... args) {
        write(4, tag, msg, null, args);
    }

    public static void warn(String tag, String msg, Object... args) {
        write(4, tag, msg, null, args);
    }

    public static void logw(String tag, String msg, Object... args) {
        write(4, tag, msg, null, args);
    }

    public static void logWarn(String tag, String msg, Object... args) {
        write(4, tag, msg, null, args);
    }

    public static void e(String tag, String msg, Object... args) {
        write(5, tag, msg, null, args);
    }

    public static void error(String tag, String msg, Object... args) {
        write(5, tag, msg, null, args);
    }

    public static void error(String tag, String msg, Throwable t, Object... args) {
        write(5, tag, msg, t, args);
    }

    public static void errorMessage(String tag, String msg, Object... args) {
        write(5, tag, msg, null, args);
    }

    public static void logE(String tag, String msg, Object... args) {
        write(5, tag, msg, null, args);
    }

    public static void logError(String tag, String msg, Throwable t, Object... args) {
        write(5, tag, msg, t, args);
    }

    /** Logs and flags a value that an observer must skip (a null); true when it is flagged. */
    public static boolean logError(Object value) {
        if (value == null) logError("Logger2", "null value skipped");
        return value == null;
    }

    public static void logError(String tag, String msg, Object... args) {
        write(5, tag, msg, null, args);
    }

    public static void logException(String tag, String msg, Throwable t) {
        write(5, tag, msg, t);
    }

    public static String stackTraceToString(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    // ---------------------------------------------------------------- statistics events

    public static EventBuilder newEvent(String action) {
        return new EventBuilder(action);
    }

    public static EventBuilder createEvent(String action) {
        return new EventBuilder(action);
    }

    public static EventBuilder event(String action) {
        return new EventBuilder(action);
    }

    public static EventBuilder startEvent(String action) {
        return new EventBuilder(action);
    }

    public static EventBuilder createMarker(String action) {
        return new EventBuilder(action);
    }

    public static EventBuilder getMarker(String action) {
        return new EventBuilder(action);
    }

    public static EventBuilder marker(String action) {
        return new EventBuilder(action);
    }

    public static EventBuilder track(String action) {
        return new EventBuilder(action);
    }

    public static EventBuilder getReporter(String action) {
        return new EventBuilder(action);
    }

    public static EventBuilder getEventBuilder(String action) {
        return new EventBuilder(action);
    }

    @SuppressWarnings("unchecked")
    public static <T> T analytics(String action) {
        return (T) new EventBuilder(action);
    }

    // ---------------------------------------------------------------- services and context

    /**
     * The one instance of the implementation of a service type: the class that SERVICES names
     * for it, else the type itself. A Kotlin object hands its instance; another class is made
     * once with its no-argument constructor, or else taken from its static getInstance() (the
     * services' own getInstance() methods come back here). Null when nothing implements it.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            String name = type.getName();
            for (String[] entry : SERVICES) {
                if (entry[0].equals(name)) {
                    name = entry[1];
                    break;
                }
            }
            service = instances.get(name);
            if (service == null) {
                service = create(name);
                if (service == null) {
                    return null;
                }
                instances.put(name, service);
            }
            services.put(type, service);
        }
        return (T) service;
    }

    public static <T> T getInstance(Class<T> type) {
        return getService(type);
    }

    private static Object create(String name) {
        try {
            Class<?> c = Class.forName(name);
            if (c.isInterface() || java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
                // Nothing in the app implements it (for example a sign-in session): no service.
                return null;
            }
            try {
                Field f = c.getField("INSTANCE");
                return f.get(null);
            } catch (NoSuchFieldException ignored) {
            }
            try {
                java.lang.reflect.Constructor<?> ctor = c.getDeclaredConstructor();
                ctor.setAccessible(true);
                return ctor.newInstance();
            } catch (NoSuchMethodException ignored) {
            }
            return c.getMethod("getInstance").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no implementation for service " + name, e);
        }
    }

    public static Context getContext() {
        return AppContext.INSTANCE.getContext();
    }

    /**
     * "main" for the app's main process, else the part of the process name after ':'.
     */
    public static String getProcessName(Context context) {
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        }
        if (TextUtils.isEmpty(name)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
            if (list != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid) {
                        name = info.processName;
                        break;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(name) || name.equals(context.getPackageName())) {
            return "main";
        }
        int i = name.indexOf(':');
        return i >= 0 ? name.substring(i + 1) : name;
    }

    public static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Object value = c.getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The path of the app's own APK. */
    public static String getApkPath() {
        ApplicationInfo info = getContext().getApplicationInfo();
        return info == null ? null : info.sourceDir;
    }

    // ---------------------------------------------------------------- preferences

    public static SharedPreferences initPreferences() {
        if (preferences == null) {
            Context context = getContext();
            preferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
                    Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static SharedPreferences preferences() {
        return initPreferences();
    }

    public static void putInt(String key, int value) {
        initPreferences().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        initPreferences().edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        initPreferences().edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        initPreferences().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return initPreferences().getInt(key, def);
    }

    public static int getIntPref(String key, int def) {
        return getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return initPreferences().getLong(key, def);
    }

    public static String getString(String key, String def) {
        return initPreferences().getString(key, def);
    }

    /** The function config's string under the key; "" when it has none. */
    public static String getString(app.config.RemoteConfig config, String key) {
        return config.getString(key, "");
    }

    public static boolean getBoolean(String key, boolean def) {
        return initPreferences().getBoolean(key, def);
    }

    public static boolean getBooleanPref(String key, boolean def) {
        return getBoolean(key, def);
    }

    /** How often the music download button was clicked (preference click_download_music_count). */
    public static int getMusicDownloadClickCount() {
        return getInt("click_download_music_count", 0);
    }

    // ---------------------------------------------------------------- dp, px and screen

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The file path of a "file://" uri; any other text is taken as a path already. */
    public static String toPath(String uriOrPath) {
        return uriOrPath.startsWith("file://") ? android.net.Uri.parse(uriOrPath).getPath() : uriOrPath;
    }

    /** What Glide loads for a local video's cover: its path (Glide takes a frame of it). */
    public static String toImageUrl(String path) {
        return path;
    }

    /** Whether the player's item is an audio file, by the MIME type of its file name. */
    public static boolean isAudioFile(app.player.config.PlayerVideoInfo info) {
        return info != null && app.media.player.apollo.MimeTypeUtils.getMimeType(info.audioPath).startsWith("audio/");
    }

    /** A video the more menu's file actions (favorite, cut, share, cast) don't apply to: one without a local file. */
    public static boolean isUnsupportedVideo(app.player.config.PlayerVideoInfo info) {
        return info == null || !info.isLocalType();
    }

    /** The thumbnail image address of a YouTube video id. */
    public static String youTubeThumbnail(String videoId) {
        return "https://i.ytimg.com/vi/" + videoId + "/hqdefault.jpg";
    }

    /** Applies the custom equalizer levels saved as "slide1".."slide5" (millibels) in "equalizer". */
    public static void setEqualizerModel(android.media.audiofx.Equalizer equalizer, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("equalizer", Context.MODE_PRIVATE);
        for (short band = 0; band < equalizer.getNumberOfBands() && band < 5; band++) {
            equalizer.setBandLevel(band, (short) prefs.getInt("slide" + (band + 1), 0));
        }
    }

    /** The storage read permission as the player stats report it: PackageManager's granted (0) or denied (-1). */
    public static int getPermissionState(Context context) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2pxInt(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpIntToPx(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPixels(int dp) {
        return dpToPx(dp);
    }

    public static float getCornerRadius(int dp) {
        return dpToPx(dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int screenHeight(Context context) {
        return getScreenHeight(context);
    }

    /** The width of the window's display, in pixels. */
    public static int windowWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getScreenWidth(context);
        }
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** True when panels open from the left, that is, in a right-to-left layout. */
    public static boolean isLeftLayout(Context context) {
        return isRtl(context);
    }

    // ---------------------------------------------------------------- activities and windows

    public static Activity findActivity(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public static Activity getActivity(Context context) {
        return findActivity(context);
    }

    public static Activity unwrapActivity(Context context) {
        return findActivity(context);
    }

    public static void showDialog(DialogFragment dialog, Context context) {
        Activity activity = findActivity(context);
        if (activity instanceof FragmentActivity && !activity.isFinishing()) {
            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), dialog.getClass().getSimpleName());
        }
    }

    public static void showDialogFragment(DialogFragment dialog, Context context) {
        showDialog(dialog, context);
    }

    public static void showFragment(DialogFragment dialog, Context context) {
        showDialog(dialog, context);
    }

    /** True when the window's display has a cutout (API 28+). */
    public static boolean hasNotch(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    private static final int FULL_SCREEN_UI = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /** Shows (VISIBLE) or hides (GONE) the status and navigation bars of the activity. */
    public static void setSystemBarsVisibility(Activity activity, int visibility) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(visibility == View.VISIBLE ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE : FULL_SCREEN_UI);
    }

    public static void setNavigationBarVisibility(Activity activity, int visibility) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        int nav = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decor.setSystemUiVisibility(visibility == View.VISIBLE ? flags & ~nav : flags | nav);
    }

    /** Puts the window in immersive full screen. */
    public static void setFullScreenFlag(Window window, int mode) {
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(FULL_SCREEN_UI);
        }
    }

    public static void applySystemUiMode(Window window, int mode) {
        setFullScreenFlag(window, mode);
    }

    /**
     * Pads the view out of the display cutout on the sides the flags name: 1 left, 2 top,
     * 4 right, 8 bottom.
     */
    public static void applyCutoutPadding(View view, int sides) {
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowInsets insets = view.getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return;
        }
        view.setPadding(
                view.getPaddingLeft() + ((sides & 1) != 0 ? cutout.getSafeInsetLeft() : 0),
                view.getPaddingTop() + ((sides & 2) != 0 ? cutout.getSafeInsetTop() : 0),
                view.getPaddingRight() + ((sides & 4) != 0 ? cutout.getSafeInsetRight() : 0),
                view.getPaddingBottom() + ((sides & 8) != 0 ? cutout.getSafeInsetBottom() : 0));
    }

    public static void applyInsets(View view, int sides) {
        applyCutoutPadding(view, sides);
    }

    // ---------------------------------------------------------------- values

    public static boolean isNull(Object o) {
        return o == null;
    }

    public static boolean isNotNull(Object o) {
        return o != null;
    }

    /**
     * False for null, an empty string or collection, an empty or closed cursor, a recycled bitmap
     * and a shut-down executor; true otherwise.
     */
    public static boolean isValid(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() > 0;
        }
        if (o instanceof Collection) {
            return !((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return !((Map<?, ?>) o).isEmpty();
        }
        if (o instanceof Cursor) {
            return !((Cursor) o).isClosed() && ((Cursor) o).getCount() > 0;
        }
        if (o instanceof Bitmap) {
            return !((Bitmap) o).isRecycled();
        }
        if (o instanceof ExecutorService) {
            return !((ExecutorService) o).isShutdown();
        }
        return true;
    }

    public static boolean isInvalid(Object o) {
        return !isValid(o);
    }

    public static boolean isEmpty(Object o) {
        return !isValid(o);
    }

    public static boolean isNotEmpty(Object o) {
        return isValid(o);
    }

    public static boolean isNotNullOrEmpty(Object o) {
        return isValid(o);
    }

    public static boolean isEmptyValue(Object o) {
        return !isValid(o);
    }

    public static boolean hasValue(Object o) {
        return isValid(o);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /** The display text of a name read from the resources, as it stands there. */
    public static String convert(String text) {
        return text;
    }

    public static boolean isValidBitmap(Bitmap bitmap) {
        return isValid(bitmap);
    }

    /** True when the executor is missing or shut down, so a new pool is needed. */
    public static boolean isShutdown(ExecutorService executor) {
        return !isValid(executor);
    }

    public static boolean needsPool(ExecutorService executor) {
        return !isValid(executor);
    }

    public static boolean isUnavailable(ExecutorService executor) {
        return !isValid(executor);
    }

    // ---------------------------------------------------------------- files

    public static boolean isValidPath(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** A non-empty path to an existing, non-empty file. */
    public static boolean isValidFile(String path) {
        return !TextUtils.isEmpty(path) && isValidFile(new File(path));
    }

    public static boolean isValidFile(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    public static boolean isPlayableFile(File file) {
        return isValidFile(file);
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /** Copies from to to; with append, adds to the end of an existing to. */
    public static boolean copyFile(File from, File to, boolean append) {
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to, append)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            write(5, "Logger2", "copyFile " + from + " -> " + to, e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    /** Zips the file or folder at src (its files, relative to it) into the file dest. */
    public static boolean zip(String src, String dest) {
        File source = new File(src);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest))) {
            zip(out, source, source.isDirectory() ? "" : source.getName());
            return true;
        } catch (IOException e) {
            write(5, "Logger2", "zip " + src, e);
            return false;
        }
    }

    private static void zip(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    zip(out, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    /** The file extension of a path, lower case, without the dot; "" when there is none. */
    public static String extensionOf(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    /** The file name of a path without its extension. */
    public static String getVideoName(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    // ---------------------------------------------------------------- apk icons

    /** The icon of the APK at path, as a bitmap, or null. */
    public static Bitmap loadApkIcon(Context context, String path) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info == null || info.applicationInfo == null) {
                return null;
            }
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
            Drawable d = info.applicationInfo.loadIcon(pm);
            if (d instanceof BitmapDrawable) {
                return ((BitmapDrawable) d).getBitmap();
            }
            if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
                return null;
            }
            Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            android.graphics.Canvas canvas = new android.graphics.Canvas(b);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap readApkIcon(Context context, String path) {
        return loadApkIcon(context, path);
    }

    public static Bitmap loadApkBitmap(Context context, String path) {
        return loadApkIcon(context, path);
    }

    // ---------------------------------------------------------------- formats

    /** Milliseconds as h:mm:ss, or mm:ss under an hour. */
    public static String formatTime(long millis) {
        long s = Math.max(0, millis) / 1000;
        long h = s / 3600;
        return h > 0 ? String.format(Locale.ENGLISH, "%d:%02d:%02d", h, s / 60 % 60, s % 60)
                : String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60);
    }

    public static String formatDuration(long millis) {
        return formatTime(millis);
    }

    /** A byte count in B, KB, MB or GB. */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double v = bytes;
        int u = -1;
        do {
            v /= 1024;
            u++;
        } while (v >= 1024 && u < units.length - 1);
        return String.format(Locale.ENGLISH, "%.1f%s", v, units[u]);
    }

    /** The MD5 of the bytes, as lower-case hex. */
    public static String digest(byte[] bytes) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- media urls

    private static String url(String[] urls, int i) {
        return urls != null && urls.length > i ? urls[i] : null;
    }

    /** The (video, audio) urls of a source; a pure audio source has its url second. */
    public static Pair<String, String> getUrlPair(String[] urls, boolean pureAudio) {
        if (urls == null || urls.length == 0) {
            return null;
        }
        return pureAudio ? Pair.create("", url(urls, 0)) : Pair.create(url(urls, 0), url(urls, 1));
    }

    public static Pair<String, String> getMediaUrls(String[] urls, boolean pureAudio) {
        return getUrlPair(urls, pureAudio);
    }

    /** The (video, audio) file extensions of a source. */
    public static Pair<String, String> getSuffixPair(String[] urls, boolean pureAudio) {
        Pair<String, String> p = getUrlPair(urls, pureAudio);
        return p == null ? null : Pair.create(p.first == null ? "" : extensionOf(p.first),
                p.second == null ? "" : extensionOf(p.second));
    }

    public static Pair<String, String> getMediaSuffixes(String[] urls, boolean pureAudio) {
        return getSuffixPair(urls, pureAudio);
    }

    /** The (video, audio) file sizes of a local source, in bytes; 0 for a missing file. */
    public static Pair<Integer, Integer> getFileSizePair(String[] urls, boolean pureAudio) {
        Pair<String, String> p = getUrlPair(urls, pureAudio);
        if (p == null) {
            return null;
        }
        return Pair.create(size(p.first), size(p.second));
    }

    public static Pair<Integer, Integer> getFileSizes(String[] urls, boolean pureAudio) {
        return getFileSizePair(urls, pureAudio);
    }

    public static Pair<Integer, Integer> getMediaFileSizes(String[] urls, boolean pureAudio) {
        return getFileSizePair(urls, pureAudio);
    }

    private static int size(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return (int) Math.min(Integer.MAX_VALUE, new File(path).length());
    }

    // ---------------------------------------------------------------- referrer parameters

    /** The charset that referrer parameters are decoded with. */
    public static String getParseOptions() {
        return "UTF-8";
    }

    /** The zip comment of the app's own APK (the channel info of a V1-signed build); null if none. */
    public static String readComment() {
        String path = getApkPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(path)) {
            return zip.getComment();
        } catch (Exception e) {
            return null;
        }
    }

    /** The channel info a zip comment holds: the comment without surrounding blanks. */
    public static String extractComment(String comment) {
        return comment == null ? null : comment.trim();
    }

    /**
     * The params of an APK's channel info (a JSON object); each entry adds its value for a key
     * the info lacks. Null when the info is not a JSON object.
     */
    public static Map<String, String> parseChannelParams(String info, boolean refresh,
            java.util.List<app.attribution.contract.ParamEntry> entries) {
        Map<String, String> map = parseJsonParams(info, true, getParseOptions());
        if (map != null && entries != null) {
            for (app.attribution.contract.ParamEntry entry : entries) {
                if (!map.containsKey(entry.getKey())) {
                    map.put(entry.getKey(), entry.getValue(entry.getKey()));
                }
            }
        }
        return map;
    }

    /** True for a URL-encoded referrer (its '=' or '&' written as %3D / %26). */
    public static boolean isEncodedParams(String s) {
        if (s == null) {
            return false;
        }
        String u = s.toUpperCase(Locale.ENGLISH);
        return u.contains("%3D") || u.contains("%26");
    }

    public static String decodeParams(String s) {
        return urlDecode(s, "UTF-8");
    }

    private static String urlDecode(String s, String charset) {
        try {
            return s == null ? null : java.net.URLDecoder.decode(s, charset);
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * "k1=v1&k2=v2" (with the given separators) as a map; with decode, keys and values are
     * URL-decoded in the charset. Null for an empty text.
     */
    public static Map<String, String> splitParams(String s, char pairSep, char kvSep, boolean decode, String charset) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (String pair : s.split(java.util.regex.Pattern.quote(String.valueOf(pairSep)))) {
            int i = pair.indexOf(kvSep);
            if (i <= 0) {
                continue;
            }
            String k = pair.substring(0, i).trim();
            String v = pair.substring(i + 1).trim();
            map.put(decode ? urlDecode(k, charset) : k, decode ? urlDecode(v, charset) : v);
        }
        return map;
    }

    /** A JSON object's top-level values as strings; null when the text is not a JSON object. */
    public static Map<String, String> parseJsonParams(String json, boolean decode, String charset) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            org.json.JSONObject o = new org.json.JSONObject(json);
            Map<String, String> map = new HashMap<>();
            java.util.Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                String v = o.optString(k);
                map.put(k, decode ? urlDecode(v, charset) : v);
            }
            return map;
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- network

    /** The active network: "wifi", "mobile", another type name, or "none". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        if (info == null) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        return info.getTypeName().toLowerCase(Locale.ENGLISH);
    }

    /**
     * The Google advertising id, read from the Play services advertising-id service over its
     * binder. Blocks; call it off the main thread. Throws when the service can't be reached.
     */
    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws Exception {
        android.content.Intent intent = new android.content.Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        final java.util.concurrent.LinkedBlockingQueue<android.os.IBinder> binders = new java.util.concurrent.LinkedBlockingQueue<>(1);
        android.content.ServiceConnection connection = new android.content.ServiceConnection() {
            @Override
            public void onServiceConnected(android.content.ComponentName name, android.os.IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(android.content.ComponentName name) {
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("advertising id service not available");
        }
        try {
            android.os.IBinder binder = binders.poll(10, java.util.concurrent.TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("advertising id service did not connect");
            }
            String token = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(token);
                binder.transact(1, data, reply, 0);
                reply.readException();
                String id = reply.readString();
                android.os.Parcel data2 = android.os.Parcel.obtain();
                android.os.Parcel reply2 = android.os.Parcel.obtain();
                try {
                    data2.writeInterfaceToken(token);
                    data2.writeInt(1);
                    binder.transact(2, data2, reply2, 0);
                    reply2.readException();
                    return new AdvertisingIdInfo(id, reply2.readInt() != 0);
                } finally {
                    data2.recycle();
                    reply2.recycle();
                }
            } finally {
                data.recycle();
                reply.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }

    /** Cache options for an API request: no response cache, always asked from the server. */
    public static RequestOptions getCacheConfig() {
        RequestOptions options = new RequestOptions();
        options.noCache = true;
        return options;
    }

    /** Headers a request adds to the common ones (RequestParams.defaultHeaders): none. */
    public static Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    /** The decryptor for encrypted response fields (the DataCrypto service). */
    @SuppressWarnings("unchecked")
    public static <T> T getDataCrypto() {
        try {
            return (T) getService(Class.forName("app.session.contract.DataCrypto"));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The connected active network, or null when there is none. */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    /**
     * The code keeps the partner app's names hidden; they stay hidden here (no decoder is
     * written), so a hidden name reads as empty and the partner counts as absent.
     */
    public static String decode(String hidden) {
        return "";
    }

    /** Same as decode, for a hidden name kept as Base64 text. */
    public static String decodeBase64(String hidden) {
        return decode(hidden);
    }

    /** Same as decode, for a hidden name kept in a string resource. */
    public static String transform(String hidden) {
        return decode(hidden);
    }

    /** A file on this phone: an absolute path or a file: uri. */
    public static boolean isLocalPath(String path) {
        return path != null && (path.startsWith("/") || path.startsWith("file:"));
    }

    /** The page a YouTube item plays from: a URL stays as it is, a bare video id gets the watch URL. */
    public static String getYoutubePlayUrl(String path) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        return "https://www.youtube.com/watch?v=" + path;
    }

    /** The float-play guide is not offered once the user has switched float play on. */
    public static boolean isFloatingGuideBlocked() {
        return getBoolean("sw_floting_play", false);
    }

    /** Leaving the player goes back home when the player's activity is the root of its task. */
    public static boolean shouldReturnHome() {
        Activity top = app.base.util.ActivityStack.getInstance().getTopActivity();
        return top == null || top.isTaskRoot();
    }

    /** The play-stat record of a config, bound to the manager's stats when the play starts. */
    public static app.play.stats.PlayStatInfo buildPlayStatInfo(app.player.config.PlayerConfig config) {
        app.play.stats.PlayStatInfo.PlayStatBuilder builder = new app.play.stats.PlayStatInfo.PlayStatBuilder();
        builder.type = config.mediaSource;
        builder.from = config.from;
        builder.referer = config.referrer;
        builder.startTime = config.startTime;
        builder.url = config.urls != null && config.urls.length > 0 ? config.urls[0] : null;
        builder.extras = new HashMap<>();
        return new app.play.stats.PlayStatInfo.PlayStatRecord(builder);
    }

    /** Sends the play_end event of a session (PlayEndReporter) on the background thread. */
    public static void reportPlayEnd(app.player.config.PlayerConfig config, app.play.stats.MediaPlayerManager manager,
                                     String endType) {
        if (config == null || manager == null || manager.playerParams == null || manager.playerParams.urls == null) {
            return;
        }
        app.play.stats.PlayEvent.PlayEventInfo info = new app.play.stats.PlayEvent.PlayEventInfo();
        info.type = config.mediaSource;
        info.from = config.from;
        info.referer = config.referrer;
        info.endType = endType;
        info.extras = new HashMap<>();
        app.thread.Dispatcher.execute(new app.play.stats.PlayEndReporter(manager.playerParams, info,
                manager.buildStatsSnapshot(), manager.getPlayerType(), manager.context, manager.getVideoFormat(),
                manager.getAudioFormat(), manager.getDuration(), manager.getCurrentPosition(), manager.getBrand(),
                manager.videoMetadata, manager.getCurrState()));
    }

    /** What FrameCapture takes: the view that renders the video and the context its file goes under. */
    public static app.media.capture.FrameCapture.Config buildCaptureConfig(View renderView, Context context,
                                                                          boolean saveToFile) {
        return new app.media.capture.FrameCapture.Config(renderView, context, saveToFile);
    }
}
