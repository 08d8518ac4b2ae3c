package referrer;

import android.text.TextUtils;

import com.huawei.hms.ads.installreferrer.api.InstallReferrerClient;
import com.huawei.hms.ads.installreferrer.api.InstallReferrerStateListener;
import com.huawei.hms.ads.installreferrer.api.ReferrerDetails;
import com.elvino.transfer.feature.channel.entity.GpReferrerEntity;

import app.activation.state.Logger2;
import app.attribution.base.AbstractAttribution;
import app.attribution.model.AttributionInfo;
import app.attribution.source.UtmAttributionModel;
import app.common.util.ThreadUtils;
import app.attribution.config.AppContext;
import app.core.service.HuaweiStarter;
import app.stats.event.EventBuilder;

/**
 * Reads the Huawei install referrer through the HMS Install Referrer client and turns it into this
 * channel's attribution. notifyListener builds the client once and connects with this object as
 * the state listener. When setup finishes, a background task fetches the details and closes the
 * connection. It then stores the response code, referrer and times under hu_ keys, sends an
 * install_referrer event, applies the referrer and notifies the listener. initialize restores the
 * stored referrer on later starts.
 */
public class HuaweiInstallReferrer extends AbstractAttribution implements
		InstallReferrerStateListener, HuaweiStarter {

	/**
	 * Built lazily on the first notifyListener call and reused afterwards; the setup callback
	 * reads it from a background task.
	 */
	public InstallReferrerClient referrerClient;


	@Override
	public void notifyListener() {
		if (referrerClient == null) {
			referrerClient =
					InstallReferrerClient.newBuilder(Logger2
							.getService(AppContext.class).getContext()).build();
		}

		// Any throwable from starting the connection is printed and swallowed, so notifyListener
		// itself never throws.
		try {
			referrerClient.startConnection(this);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void initialize() {
		// In this class hu_referrer is written only after details were fetched. When it is
		// present, the response code defaults to 4 and both times to 0 if their keys are missing.
		String referrer = Logger2.getString("hu_referrer", "");
		if (!TextUtils.isEmpty(referrer)) {
			updateReferrer(referrer);
			// Logger2.preferences is read directly on the next line, so it is initialised first.
			Logger2.initPreferences();
			int responseCode = Logger2.preferences.getInt("hu_response_code", 4);
			String cachedReferrer = Logger2.getString("hu_referrer", "");
			long clickTime = Logger2.getLong("hu_click_time", 0L);
			long installTime = Logger2.getLong("hu_install_time", 0L);
			GpReferrerEntity entity = new GpReferrerEntity(responseCode, cachedReferrer, clickTime, installTime);
		}
	}


	@Override
	public void onInstallReferrerServiceDisconnected() {

		Logger2.logInfo("HuaweiInstallReferrer", "Install Referrer service disconnected",
				new Object[0]);
	}

	@Override
	public void onInstallReferrerSetupFinished(
			final int responseCode) {
		// The remaining work, including getInstallReferrer, runs on a background task instead of
		// the thread that delivered setup.
		ThreadUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				ReferrerDetails details = null;
				// Only code 0 fetches details. Codes 1, 2 and any other value are only logged and
				// leave details null, so nothing is stored or delivered.
				switch (responseCode) {
					case 0:
						try {

							Logger2.logInfo("HuaweiInstallReferrer",
									"InstallReferrer connected", new Object[0]);
							details = referrerClient.getInstallReferrer();
						} catch (Throwable t) {
							t.printStackTrace();
						}
						// endConnection runs even when fetching the details threw, so the client
						// is released after a single read attempt.
						try {
							referrerClient.endConnection();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1:
						Logger2.logWarn("HuaweiInstallReferrer",
								"InstallReferrer not supported-1", new Object[0]);
						break;
					case 2:
						Logger2.logWarn("HuaweiInstallReferrer",
								"InstallReferrer not supported-2", new Object[0]);
						break;
					default:
						Logger2.logWarn("HuaweiInstallReferrer",
								"responseCode not found.", new Object[0]);
						break;
				}

				// Here storing and event reporting are not wrapped in a try block, so an exception
				// in them skips the listener notification at the end.
				if (details != null) {
					if (details.getInstallReferrer() != null) {
						Logger2.logInfo("HuaweiInstallReferrer",
								"InstallReferrer: %s, referer click time: %d, referer install time: %d",
								details.getInstallReferrer(),
								details.getReferrerClickTimestampSeconds(),
								details.getInstallBeginTimestampSeconds());
					}

					// timestamps are reported in seconds, stored in milliseconds
					long clickTime =
							details.getReferrerClickTimestampSeconds() * 1000;
					// Both times are scaled alike, e.g. 125 seconds becomes 125000 milliseconds.
					long installTime =
							details.getInstallBeginTimestampSeconds() * 1000;
					GpReferrerEntity entity = new GpReferrerEntity(responseCode, details.getInstallReferrer(), clickTime, installTime);
					// These keys are the ones initialize reads back on the next start, so their
					// names must match there.
					Logger2.putInt("hu_response_code", responseCode);
					Logger2.putString("hu_referrer", details.getInstallReferrer());
					Logger2.putLong("hu_click_time", clickTime);
					Logger2.putLong("hu_install_time", installTime);
					updateReferrer(details.getInstallReferrer());
					EventBuilder event = Logger2.newEvent("install_referrer");
					event.put("referrer", details.getInstallReferrer());
					event.send();
					// Delivery needs both a listener and an attribution object.
					if (listener != null) {
						if (attribution != null) {
							listener.onAttribution(attribution);
						}
					}
				}
			}
		});
	}


	@Override
	public AttributionInfo createAttribution(String referrer) {
		// Wraps the referrer in a UtmAttributionModel tagged 60004, which keeps it apart from the
		// Google Play sources' numbers.
		return new UtmAttributionModel(60004,
				referrer);
	}

}
