/*
 * Holds one Kochava attribution result and exposes it through the attribution interfaces. init
 * stores the callback, configures the tracker with the app guid and an update handler, and queues
 * a one-off fetch; both paths write attributionData and then call parseAttribution. Parsing
 * extracts a channel and sub-channel, rejects data stamped too far in the future, and passes the
 * result to reportAttribution. That method logs an event, saves the values, and notifies the
 * callback. The getters read the in-memory fields first and fall back to the saved copies.
 */
package app.attribution;

import android.text.TextUtils;

import com.kochava.base.Tracker;

import app.activation.state.Logger2;
import app.attribution.api.ExchangeDeviceServicesResult;
import app.attribution.contract.AttributionCallback;
import app.attribution.model.AttributionInfo;
import app.common.CommonEnv;
import app.common.util.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class KochavaAttribution implements AttributionInfo, ExchangeDeviceServicesResult {

    public String channel;

    public String subChannel;

    public AttributionCallback listener;

    public String appGuid;

    public String attributionData;


    public KochavaAttribution(String appGuid) {
        this.appGuid=appGuid;
    }

    @Override
    public int getChannel() {
        // A fixed code reported for every instance; it does not depend on the parsed data.
        return 60006;
    }

    public final void reportAttribution(String info,String channel, String subChannel) {
        Logger2.newEvent("cha_kochava")
                .put("referrer", info)
                .put("act", "dispatch")
                .put("sub_channel", subChannel)
                .put("channel", channel)
                .send();
        // These three keys must match the ones read back in getReferrer, getSource and
        // getCampaign.
        Logger2.putString("key_kochava_attribution",info);
        Logger2.putString("key_kochaca_channel",channel);
        Logger2.putString("key_kochaca_sub_channel",subChannel);
        // When called from parseAttribution, info is never empty, because empty data returns
        // before this point.
        if (listener!=null&&!TextUtils.isEmpty(info)){
            listener.onAttribution(this);
        }
    }

    @Override
    public String getSource() {
        // Until a parse fills the field, this returns what reportAttribution last saved, or "" if
        // nothing was saved; the value read is cached in the field.
        if (TextUtils.isEmpty(channel)){
            channel=Logger2.getString("key_kochaca_channel","");
        }
        return channel;
    }

    @Override
    public String getCampaign() {
        if (TextUtils.isEmpty(subChannel)){
            subChannel=Logger2.getString("key_kochaca_sub_channel","");
        }
        return subChannel;
    }

    @Override
    public AttributionInfo getProvider() {
        return this;
    }


    public void parseAttribution(){
        if (attributionData==null||attributionData.isEmpty()){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(attributionData);
            // An explicit "false" means no attribution, so nothing is reported or saved.
            String attribution=jsonObject.optString("attribution","");
            if ("false".equals(attribution)){
                return;
            }
            long time = jsonObject.optLong("timestamp",0);
            if (time<=0){
                // If there is no top-level timestamp, the install object's timestamp is used
                // instead.
                JSONObject install = jsonObject.optJSONObject("install");
                if (install!=null){
                    time=install.optLong("timestamp",0);
                }
            }
            // ignore attribution stamped more than a day ahead of the device clock
            long aheadMillis=time*1000L - System.currentTimeMillis();
            // The timestamp is in seconds. A missing one leaves time at 0, so aheadMillis is
            // negative and the data is accepted.
            if (aheadMillis>24 * 60 * 60 * 1000L) {
                return;
            }
            channel=jsonObject.optString("campaign");
            // Falls back from campaign to campaign_id; if both are missing or empty, nothing is
            // reported below.
            if (TextUtils.isEmpty(channel)){
                channel=jsonObject.optString("campaign_id");
            }
            String site = jsonObject.optString("site");
            if (TextUtils.isEmpty(site)){
                site=jsonObject.optString("site_id");
            }
            if (TextUtils.isEmpty(site)){
                site="";
            }else {
                try {
                    // The site value is expected to be a JSON object whose campaign_name becomes
                    // the sub-channel. If it is plain text, parsing throws and the raw text is
                    // kept. If it is an object without that name, the sub-channel is "".
                    site=new JSONObject(site).optString("campaign_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            subChannel=site;
            if (TextUtils.isEmpty(channel)){
                return;
            }
            // The whole raw JSON is reported as the referrer, not just the extracted fields.
            reportAttribution(attributionData,channel,subChannel);
        } catch (JSONException e) {
            // malformed attribution data is ignored
        }
    }

    @Override
    public String getReferrer() {
        if (TextUtils.isEmpty(attributionData)){
            attributionData=Logger2.getString("key_kochava_attribution","");
        }
        return attributionData;
    }


    @Override
    public void init(AttributionCallback listener) {
        // The listener is set before the tracker is configured so that an early update can still
        // reach it through reportAttribution.
        this.listener=listener;
        System.currentTimeMillis();
        Tracker.configure(new Tracker.Configuration(CommonEnv.context)
                .setAppGuid(appGuid)
                .setAttributionUpdateListener(new AttributionUpdateHandler(this)));
        // The fetch is queued after configure so that the tracker is set up when
        // Tracker.getAttribution runs.
        ThreadUtils.execute(2,new AttributionFetcher(this));
    }

}
