package com.amazon.client.metrics;

/**
 * Stand-in for the Amazon device metrics client's MetricsFactory (not served): makes events and
 * records them. Only the members that fling/proxy/PlayerProxy calls.
 */
public interface MetricsFactory {
    MetricEvent createConcurrentMetricEvent(String program, String source);

    void record(MetricEvent event);
}
