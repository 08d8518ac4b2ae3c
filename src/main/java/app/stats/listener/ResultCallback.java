/*
 * Declares the callback that receives a StatsConfig as its result.
 */
package app.stats.listener;

public interface ResultCallback {
    void onResult(StatsConfig statsConfig);
}
