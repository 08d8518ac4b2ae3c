package app.channel.writer;

import android.os.Bundle;

import app.base.contract.ShareAppService;

import callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ShareAppService: writes the invite's channel info into a shared copy of this app's APK (ChannelInfoWriter),
 * as the JSON that ChannelInfoReader and PubAttributionModel read on the phone that installs it: pub/subpub as the
 * invite page's links name their medium and campaign, the share type and the caller's extras.
 */
public class ShareAppServiceImpl implements ShareAppService {

    @Override
    public void shareApp(int type, String apkPath, Bundle extras, boolean silent, ResultCallback callback) {
        JSONObject info = new JSONObject();
        try {
            info.put("pub", "invite_page");
            info.put("subpub", "self_growth");
            info.put("type", String.valueOf(type));
            for (String key : extras.keySet()) {
                info.put(key, String.valueOf(extras.get(key)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new ChannelInfoWriter().onResult(apkPath, info.toString());
        if (callback != null) {
            callback.onResult(apkPath, info.toString());
        }
    }
}
