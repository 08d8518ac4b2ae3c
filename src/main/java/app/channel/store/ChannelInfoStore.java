/*
 * Attribution source built from the string b.a returns for the installed APK file. notifyListener
 * reads that string, saves it under key_v2_intact_info, logs it, updates the inherited referrer,
 * and tells the callback. initialize restores the saved string without touching the file, and
 * createAttribution wraps the referrer text in a PubAttributionModel.
 */
package app.channel.store;

import android.text.TextUtils;

import app.activation.state.Logger2;
import app.attribution.api.GetCurrentUserInfoArgs;
import app.attribution.base.AbstractAttribution;
import app.attribution.contract.AttributionCallback;
import app.attribution.model.AttributionInfo;
import app.attribution.source.PubAttributionModel;
import app.log.file.DefaultLogger;
import app.log.file.LogHelper;

import e.k.a.e.d.l.t.b;

import java.io.File;

public class ChannelInfoStore extends AbstractAttribution implements GetCurrentUserInfoArgs{

    public AttributionCallback callback = null;

    @Override
    public void notifyListener() {
        File file;
        String dir = Logger2.getApkPath();
        // Any missing path, missing file or empty result stops here, so nothing is saved and the
        // callback is not called.
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        file = new File(dir);
        if (!file.exists()) {
            return;
        }
        String intAppInfo = b.a(file);
        if (TextUtils.isEmpty(intAppInfo)) {
            return;
        }
        // Saved before use so that initialize can restore it later without reading the APK again.
        Logger2.putString("key_v2_intact_info",intAppInfo);
        String tag = LogHelper.getTag("Walle");
        // LogHelper.logger must be a DefaultLogger here, or the cast throws.
        DefaultLogger logger = (DefaultLogger) LogHelper.logger;
        if (tag != null) {
            logger.localTag.set(tag);
        }
        // level 4 is info
        logger.log(4, null, " Save V2 extraInfo = " + intAppInfo, new Object[0]);
        updateReferrer(intAppInfo);
        if (callback !=null) {
            // The attribution passed is the inherited field; it is presumably refreshed by
            // updateReferrer just above, so the callback sees the new value.
            callback .onAttribution(attribution);
        }
    }


    @Override
    public void initialize() {
        // Nothing is restored until notifyListener has saved a non-empty value at least once.
        String intactInfo = Logger2.getString("key_v2_intact_info","");
        if (!TextUtils.isEmpty(intactInfo)) {
            updateReferrer(intactInfo);
        }
    }

    @Override
    public AttributionInfo createAttribution(String referrerInfo) {
        return new PubAttributionModel(referrerInfo);
    }

}
