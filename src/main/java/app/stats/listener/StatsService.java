package app.stats.listener;

/**
 * The statistics client: configured once at start (MainApplication), then takes every event
 * (onLog) and uploads them in batches.
 */
public interface StatsService extends LogCallback {
    void configure(StatsConfig config);
}
