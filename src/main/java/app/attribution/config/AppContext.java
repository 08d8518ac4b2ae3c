package app.attribution.config;

import android.content.Context;

import app.attribution.contract.EntryProvider;

/** The activation settings that the attribution sources read (ActivationInfoProvider). */
public interface AppContext {
    String getTag();
    boolean isDebugMode();
    boolean isLoggingEnabled();
    EntryProvider getSessionConfig();
    boolean isAutoStart();
    String getChannel();
    boolean isRetryOnFailure();
    String getHost();
    boolean isForceUpdate();
    boolean isCacheEnabled();
    Context getContext();
}
