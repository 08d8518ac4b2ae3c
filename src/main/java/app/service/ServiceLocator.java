package app.service;

import activation.core.ActivationManager;
import app.activation.contract.config.ActivationConfig;
import app.activation.state.Logger2;

/** Looks up the app's implementation of a service type (Logger2.getService). */
public final class ServiceLocator {
    private static final ServiceLocator INSTANCE = new ServiceLocator();

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    /** The base URL of the app's API server, as the activation config holds it. */
    public String getApiConfig() {
        ActivationConfig config = ActivationManager.getInstance().config;
        return config == null ? null : config.host + "/";
    }

    public static <T> T get(Class<T> type) {
        return Logger2.getService(type);
    }
}
