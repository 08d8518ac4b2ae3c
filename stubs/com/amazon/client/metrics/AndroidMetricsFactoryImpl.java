package com.amazon.client.metrics;

import android.content.Context;

/**
 * Stand-in for the Amazon device metrics client (a metrics service of the Fire TV, not served): a
 * plain factory whose events are dropped, since there is no metrics service to send them to.
 */
public class AndroidMetricsFactoryImpl implements MetricsFactory {
    private static final AndroidMetricsFactoryImpl INSTANCE = new AndroidMetricsFactoryImpl();

    public static MetricsFactory getInstance(Context context) {
        return INSTANCE;
    }

    @Override
    public MetricEvent createConcurrentMetricEvent(String program, String source) {
        return new MetricEvent() {
            @Override
            public void addCounter(String name, double value) {
            }
        };
    }

    @Override
    public void record(MetricEvent event) {
    }
}
