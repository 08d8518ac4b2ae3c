package app.activation.state;

import app.network.http.RequestOptions;

/** Request options of the activation requests. */
public final class ActivationState {
    private ActivationState() {
    }

    /** Activation requests always go to the server: no response cache. */
    public static RequestOptions getCacheConfig() {
        return Logger2.getCacheConfig();
    }
}
