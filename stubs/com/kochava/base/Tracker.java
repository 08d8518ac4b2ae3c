/*
 * Stand-in for the Kochava tracker SDK (com.kochava.base), an attribution service that no registry
 * serves. It keeps the configuration it is given and knows no attribution: getAttribution answers
 * empty and the update listener is never told of one.
 */
package com.kochava.base;

import android.content.Context;

public final class Tracker {
    private static Configuration configuration;

    private Tracker() {
    }

    public static synchronized void configure(Configuration config) {
        configuration = config;
    }

    /** The attribution the service holds for this install: none. */
    public static synchronized String getAttribution() {
        return "";
    }

    public static final class Configuration {
        final Context context;
        String appGuid;
        AttributionUpdateListener attributionUpdateListener;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) {
            this.attributionUpdateListener = listener;
            return this;
        }
    }
}
