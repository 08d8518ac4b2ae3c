package app.outline;

import app.stats.event.EventBuilder;

/** Adds key/value pairs to a stats event and sends it. */
public final class AnalyticsOutline {
    private AnalyticsOutline() {
    }

    public static void report(EventBuilder event, String... keyValues) {
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            event.put(keyValues[i], keyValues[i + 1]);
        }
        event.send();
    }
}
