package referrer;

import android.text.TextUtils;

import app.activation.state.Logger2;
import app.attribution.base.AbstractAttribution;
import app.attribution.model.AttributionInfo;
import app.attribution.model.ReferrerListener;
import app.attribution.source.UtmAttributionModel;
import app.core.service.ReferrerStarter;
import app.stats.event.EventBuilder;

/**
 * Takes a referrer pushed through onReferrer and delivers it only once notifyListener has also
 * run, in either order. notifyListener marks the instance started. onReferrer stores the referrer,
 * sends a gp_referrer event, applies it and delivers at once if already started. initialize
 * restores a stored referrer but leaves hasReferrer false, so a restored value alone is never
 * delivered.
 */
public class GpReferrerReceiver extends AbstractAttribution
		implements ReferrerListener, ReferrerStarter {

	/**
	 * Set by notifyListener and never cleared, so once set, later referrers are delivered
	 * immediately.
	 */
	public boolean isStarted = false;
	public boolean hasReferrer = false;

	@Override
	public void notifyListener() {
		isStarted = true;
		if (listener != null) {
			if (attribution != null) {
				if (hasReferrer) {
					listener.onAttribution(attribution);
				}
			}
		}
	}

	@Override
	public void initialize() {
		String referrer =
				Logger2.getString("key_gp_referrer_info", "");
		if (TextUtils.isEmpty(referrer)) {
			return;
		}
		updateReferrer(referrer);
	}

	@Override
	public void onReferrer(String referrer) {
		// Empty referrers are ignored entirely: they neither set hasReferrer nor overwrite the
		// stored value.
		if (TextUtils.isEmpty(referrer)) {
			return;
		}
		hasReferrer = true;
		Logger2.logDebug("GpReferrer", "onReceive: referrer: "+referrer+", " +
				"isStarted: "+isStarted+", " +
				"dispatcher: "+listener+", " +
				"parser: "+attribution,new Object[0]);
		EventBuilder event = Logger2.newEvent("gp_referrer");
		event.put("referrer", referrer);
		event.send();
		// Stored under the key initialize reads back on the next start.
		Logger2.putString("key_gp_referrer_info", referrer);
		updateReferrer(referrer);
		if (isStarted) {
			if (listener != null) {
				if (attribution != null) {
					listener.onAttribution(attribution);
				}
			}
		}

	}

	@Override
	public AttributionInfo createAttribution(String referrer) {
		return new UtmAttributionModel(60002, referrer);
	}
}
