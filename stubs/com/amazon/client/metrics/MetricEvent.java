package com.amazon.client.metrics;

/**
 * Stand-in for the Amazon device metrics client's MetricEvent (not served): one event of named
 * counters. Only the member that fling/proxy/PlayerProxy calls.
 */
public interface MetricEvent {
    void addCounter(String name, double value);
}
