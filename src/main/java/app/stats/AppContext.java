package app.stats;

import app.stats.listener.StatsConfig;

/** The statistics client's settings, set when it is configured. */
public final class AppContext {
    private static StatsConfig config;
    /** Debug statistics handle IPC inserts on the calling thread; a release build keeps it off. */
    public static boolean debug = false;

    private AppContext() {
    }

    public static StatsConfig getConfig() {
        return config;
    }

    public static void setConfig(StatsConfig statsConfig) {
        config = statsConfig;
    }
}
