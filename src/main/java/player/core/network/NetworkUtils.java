package player.core.network;

import android.content.Context;

import app.activation.state.Logger2;
import app.common.util.CommonUtilsKt;
import app.media.player.apollo.ToastUtils;

/** The player's network checks: the active network's type ("unknown" with none), whether one is up, and a toast. */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static String getNetworkType(Context context) {
        String type = Logger2.getNetworkType(context);
        return "none".equals(type) ? "unknown" : type;
    }

    public static boolean isConnected(Context context) {
        return CommonUtilsKt.isNetworkAvailable(context);
    }

    public static void showToast(Context context, String message) {
        ToastUtils.showToast(message);
    }
}
