package app.base;

import android.content.Context;

/** What the player's share needs: the FileProvider authority of the app. */
public final class ShareConfig {
    public static final ShareConfig INSTANCE = new ShareConfig();

    private ShareConfig() {
    }

    public String getSharePackage(Context context) {
        return context.getPackageName() + ".fileProvider";
    }
}
