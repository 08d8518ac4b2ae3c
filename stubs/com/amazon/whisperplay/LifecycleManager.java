package com.amazon.whisperplay;

import android.content.Context;

/**
 * Stand-in for the WhisperPlay SDK's public LifecycleManager interface (Amazon's SDK is not served),
 * which the tree's app/platform/CalbeDorLifecycleManager implements. Only the members it overrides.
 */
public interface LifecycleManager {
    void addListener(Context context, LifecycleListener listener);

    void removeListener(LifecycleListener listener);

    void setMobileConnectionAllowed(Context context, boolean isAllowed);

    void setTearDownDelay(long delay);

    void shutDown();
}
