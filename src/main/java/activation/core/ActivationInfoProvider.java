/*
 * Exposes the activation settings held by the registered ActivationManager through the AppContext
 * interface, so attribution code can read tag, channel, host and feature flags without touching
 * the manager. Every getter looks the config up again on each call. Before onConfigure has stored
 * a config, string getters return an empty string, boolean getters return false and the session
 * config is null. The Context comes from Logger2 rather than from the config.
 */
package activation.core;

import android.content.Context;

import app.activation.contract.config.ActivationConfig;
import app.activation.state.Logger2;
import app.attribution.config.AppContext;
import app.attribution.contract.EntryProvider;

public class ActivationInfoProvider implements AppContext {
    /**
     * Reads the manager's config field at call time, so a config stored by a later onConfigure is
     * seen by the next call; this is null until then.
     */
    public final ActivationConfig getConfig() {
        return ActivationManager.getInstance().config;
    }

    @Override
    public String getTag() {
        ActivationConfig config = getConfig();
        return config != null ? config.tag : "";
    }

    @Override
    public boolean isDebugMode() {
        ActivationConfig config = getConfig();
        return config != null && config.debugMode;
    }

    @Override
    public boolean isLoggingEnabled() {
        ActivationConfig config = getConfig();
        return config != null && config.loggingEnabled;
    }

    @Override
    public EntryProvider getSessionConfig() {
        ActivationConfig config = getConfig();
        if (config != null) {
            return config.sessionConfig;
        }
        return null;
    }

    @Override
    public boolean isAutoStart() {
        ActivationConfig config = getConfig();
        return config != null && config.autoStart;
    }

    @Override
    public String getChannel() {
        ActivationConfig config = getConfig();
        return config != null ? config.channel : "";
    }

    @Override
    public boolean isRetryOnFailure() {
        ActivationConfig config = getConfig();
        return config != null && config.retryOnFailure;
    }

    @Override
    public String getHost() {
        ActivationConfig config = getConfig();
        return config != null ? config.host : "";
    }

    @Override
    public boolean isForceUpdate() {
        ActivationConfig config = getConfig();
        return config != null && config.forceUpdate;
    }

    @Override
    public boolean isCacheEnabled() {
        ActivationConfig config = getConfig();
        return config != null && config.cacheEnabled;
    }

    @Override
    public Context getContext() {
        return Logger2.getContext();
    }
}
