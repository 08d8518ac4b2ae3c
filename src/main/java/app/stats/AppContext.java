package app.stats;

import app.stats.listener.StatsConfig;

/** The statistics client's settings, set when it is configured. */
public final class AppContext {
    private static StatsConfig config;

    private AppContext() {
    }

    public static StatsConfig getConfig() {
        return config;
    }

    public static void setConfig(StatsConfig statsConfig) {
        config = statsConfig;
    }
}
