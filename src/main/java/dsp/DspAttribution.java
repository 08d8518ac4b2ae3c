/*
 * Resolves this channel's attribution by asking a server, keyed on the advertising id.
 * notifyListener moves off the calling thread, obtains the advertising id and hands it to
 * fetchAttribution, which posts it and turns the returned entity's string form into a referrer
 * through updateReferrer before telling the inherited listener. initialize restores a referrer
 * stored in preferences at startup, and createAttribution wraps any referrer in a DspParser.
 */
package dsp;

import android.text.TextUtils;

import app.activation.state.Logger2;
import app.attribution.base.AbstractAttribution;
import app.attribution.model.AttributionInfo;
import app.common.util.ThreadUtils;
import app.service.ServiceLocator;
import app.core.service.Startable;
import app.identifier.AdvertisingIdThread;
import app.net.client.ApiClientFactory;
import com.elvino.transfer.feature.channel_dsp.entity.DspAttributionEntity;
import com.elvino.transfer.library.base.entity.BaseRequestEntity;

import dortetra.AttributionApi;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DspAttribution extends AbstractAttribution implements Startable {
	
	@Override
	public void notifyListener() {
		// look up the advertising id first, then ask the server for the attribution
		ThreadUtils.execute(0, new Runnable() {
			@Override
			public void run() {
				// run() is called directly rather than started, so the id lookup executes on this
				// background task's own thread.
				AdvertisingIdThread idThread = new AdvertisingIdThread();
				idThread.listener = new AdvertisingIdThread.IdListener() {
					@Override
					public void onIdReceived(String gaid) {
						DspAttribution.this.fetchAttribution(gaid);
					}
					
					@Override
					public void onFetchStarted() {
					}
				};
				idThread.run();
			}
		});
	}
	
	@Override
	public void initialize() {
		final String referrer = Logger2.getString("key_dsp_attribution", "");
		// An empty stored value means nothing to restore, and the inherited referrer state is left
		// as it was.
		if (!TextUtils.isEmpty(referrer)) {
			updateReferrer(referrer);
		}
	}
	
	public final void fetchAttribution(String gaid) {
		AttributionApi api =
				new ApiClientFactory(ServiceLocator.getInstance().getApiConfig())
						.create(AttributionApi.class);
		// The advertising id, under the key gaid, is the only form field sent.
		Map<String, String> params = new HashMap<>();
		params.put("gaid", gaid);
		api.requestAttribution(params).enqueue(new Callback<BaseRequestEntity<DspAttributionEntity>>() {
			@Override
			public void onResponse(Call<BaseRequestEntity<DspAttributionEntity>> call,
			              Response<BaseRequestEntity<DspAttributionEntity>> response) {
				// Null or non-successful responses end silently, leaving the referrer unchanged
				// and the listener uncalled.
				if (response == null) {
					return;
				}
				
				if (!response.isSuccessful()) {
					return;
				}
				
				BaseRequestEntity<DspAttributionEntity> entity =
						response.body();
				DspAttributionEntity dspAttributionModel =
						entity.getData();
				if (dspAttributionModel == null) {
					return;
				}
				// DspParser reads a referrer as a JSON object of string values, so this toString
				// output must have that shape for the source and campaign lookups to find
				// anything.
				String referrer = dspAttributionModel.toString();
				if (TextUtils.isEmpty(referrer)) {
					return;
				}
				updateReferrer(referrer);
				// Reached only after a non-empty referrer was applied, so the listener never hears
				// about an empty result.
				if (DspAttribution.this.listener != null) {
					DspAttribution.this.listener.onAttribution(DspAttribution.this.attribution);
				}
			}
			
			// Network failures are swallowed: nothing is retried and the listener is not called.
			@Override
			public void onFailure(Call<BaseRequestEntity<DspAttributionEntity>> call,
			              Throwable throwable) {
			}
		});
	}
	
	
	@Override
	public AttributionInfo createAttribution(String referrer) {
		return new DspParser(referrer);
	}
}
