package app.service;

import app.activation.state.Logger2;

/** Looks up the app's implementation of a service type (Logger2.getService). */
public final class ServiceLocator {
    private ServiceLocator() {
    }

    public static <T> T get(Class<T> type) {
        return Logger2.getService(type);
    }
}
