package app.util;

import app.activation.state.Logger2;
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
}
