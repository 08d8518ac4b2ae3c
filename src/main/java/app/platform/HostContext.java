package app.platform;

import android.content.Context;

/**
 * What the platform is created with (PlatformManager.create): the application context that the
 * platform implementation and its explorers run in.
 */
public class HostContext implements app.platform.PlatformCallback {
    public final Context context;

    public HostContext(Context context) {
        this.context = context;
    }

    /** The callback that WhisperLinkManager keeps for the platform it binds to. */
    public interface PlatformCallback {
    }
}
