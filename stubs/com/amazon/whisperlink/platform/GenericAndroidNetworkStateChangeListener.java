// Stand-in for a class of the WhisperLink SDK (Amazon, not served): written from the platform classes that use it.
package com.amazon.whisperlink.platform;

import android.content.Context;
import android.os.Handler;

import app.platform.GenericAndroidPlatform;
import app.platform.PlatformManager;
import app.support.NetworkPrefs;
import com.amazon.whisperlink.port.android.listener.NetworkStateChangeListener;

/**
 * The network listener GenericAndroidPlatform registers: a change refreshes the local device's
 * routes and goes to the platform (its channels and explorers, PlatformManager.onNetworkEvent).
 */
public class GenericAndroidNetworkStateChangeListener extends NetworkStateChangeListener {
    public final GenericAndroidPlatform platform;

    public GenericAndroidNetworkStateChangeListener(Context context, Handler handler, GenericAndroidPlatform platform) {
        super(context, handler);
        this.platform = platform;
    }

    @Override
    public void onNetworkChanged(NetworkPrefs prefs) {
        platform.refreshRoutes();
        PlatformManager manager = PlatformManager.peekInstance();
        if (manager != null) {
            manager.onNetworkEvent(prefs);
        }
    }
}
