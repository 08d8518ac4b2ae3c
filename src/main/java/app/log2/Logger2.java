/*
 * Static logging front end that routes messages to a PlayerLogger when one is registered and still
 * reachable. The listener is held through a WeakReference, so once it has been collected
 * getListener returns null and error, info and exception fall back to android.util.Log.
 */
package app.log2;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;

import player.core.logging.PlayerLogger;

public final class Logger2 {

    /**
     * Assigned directly by callers; a null field and a cleared reference both count as having no
     * listener.
     */
    public static WeakReference<PlayerLogger> listenerRef;

    public static PlayerLogger getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    public static void error(String tag, String msg) {
        PlayerLogger l = getListener();
        if (l != null) l.warn(tag, msg);
        else Log.e(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        PlayerLogger l = getListener();
        if (l != null) l.verbose(tag, msg);
        else Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        PlayerLogger l = getListener();
        if (l != null) l.debug(tag, msg);
        else String.valueOf(msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void exception(String tag, Throwable e) {
        PlayerLogger l = getListener();
        if (l != null) l.error(tag, e);
        else Log.e(tag, stackTraceToString(e));
    }

    /**
     * Writes the full stack trace, causes included, into a String; throwable must be non-null.
     */
    public static String stackTraceToString(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        pw.flush();
        sw.flush();
        return sw.toString();
    }
}
