package common.util;

import java.util.HashMap;
import java.util.Map;

import app.activation.ActivationData;

/**
 * Parameters of the activation requests (RequestFactory): the device's activation data, and for
 * the install report (type 50001) where the install came from.
 */
public final class ViewClickHelper {
    private ViewClickHelper() {
    }

    public static Map<String, String> createParams() {
        ActivationData data = ActivationData.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("gaid", data.getGaid());
        params.put("aid", data.getAndroidId());
        params.put("insttime", String.valueOf(data.getInstallTime()));
        params.put("fstopen", String.valueOf(data.getFirstOpenTime()));
        params.put("lastver", data.readLastVersionName());
        return params;
    }

    public static void appendParams(Map<String, String> params, int type) {
        if (type == 50001) {
            ActivationData data = ActivationData.getInstance();
            params.put("instinfo", data.getInstallInfo());
            params.put("cha", data.getChannel());
            params.put("sub", data.getSubChannel());
        }
    }
}
