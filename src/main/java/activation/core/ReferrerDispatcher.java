/*
 * Runs on a worker thread after onAttribution receives a result with a referrer. It decides
 * whether that result should start a new install report, then passes the result on to the
 * configured analytics callback. An install starts only when the stored install channel is missing
 * or looks like a store default, the manager's gates allow it, the source differs from the
 * installed channel, and referrer sync succeeds.
 */
package activation.core;

import android.text.TextUtils;

import app.activation.ActivationData;
import app.activation.ActivationPrefs;
import app.activation.state.Logger2;
import app.attribution.contract.AttributionCallback;
import app.attribution.model.AttributionInfo;

public class ReferrerDispatcher implements Runnable {
    public final ActivationManager manager;
    public final AttributionInfo attributionInfo;

    public ReferrerDispatcher(ActivationManager activationManager, AttributionInfo attributionInfo) {
        this.manager = activationManager;
        this.attributionInfo = attributionInfo;
    }

    @Override
    public void run() {
        AttributionInfo info = this.attributionInfo;
        String installChannel = ActivationData.getInstance().getInstallChannel();
        ActivationPrefs.ensureInit();
        int who = ActivationPrefs.prefs.getInt("install_who", 0);
        Logger2.log("Activation", "dispatch: who - " + info.getChannel() + ", referrer: " + info.getReferrer() + ", installChannel: " + installChannel, new Object[0]);
        // The installed channel is missing or came from a store default while a better referrer arrived
        boolean channelUnresolved = TextUtils.isEmpty(installChannel) || "UNKNOWN".equals(installChannel)
                || who != 60001 && who != 60000
                && ("google-play".equals(installChannel) || "(not set)".equals(installChannel))
                && (60002 == info.getChannel() || 60006 == info.getChannel());
        // Short-circuit order matters: referrer info is synced only after every other check
        // passes, and a false sync result blocks the install.
        if (channelUnresolved && this.manager.canInvokeInstall() && this.manager.needInstall(this.attributionInfo.getSource())
                && ActivationData.getInstance().syncReferrerInfo()) {
            this.manager.invokeInstall();
        }
        // The analytics callback is notified whether or not an install was started.
        AttributionCallback attributionCallback = this.manager.config.analytics;
        if (attributionCallback != null) {
            attributionCallback.onAttribution(this.attributionInfo);
        }
    }
}
