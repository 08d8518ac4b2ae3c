/*
 * Holds the device's activation and attribution values (ids, channel, install info, country) as a
 * service found through Logger2, and persists them in ActivationPrefs. Most getters check a field
 * first, then fall back to the preferences. Some then generate a value or ask the platform and
 * save it, so the first caller fills a cache that later callers reuse. The setters ignore empty
 * input, so none of them clears a stored value. Referrer data arrives through syncReferrerInfo,
 * server identity through setDidEntity, and the advertising id through gaidListener.
 */
package app.activation;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;

import com.elvino.transfer.feature.activation.publish.entity.DidEntity;

import app.activation.contract.config.ActivationHelper;
import app.activation.contract.config.OldActivationData;
import app.activation.state.GlobalState;
import app.activation.state.Logger2;
import app.attribution.contract.AttributableContract;
import app.attribution.model.AttributionInfo;
import app.identifier.AdvertisingIdThread;
import app.log.file.LogHelper;
import app.session.contract.ActivationDataSource;

import java.util.Locale;
import java.util.UUID;

public class ActivationData implements ActivationDataSource {

    /**
     * Optional external receiver of the callbacks that gaidListener relays; while it is null, a
     * received id is only stored.
     */
    public AdvertisingIdThread.IdListener listener;

    /**
     * Stays -1 until getFirstOpenTime reads a positive value from the preferences.
     */
    public long firstOpenTime = -1;

    public boolean initialized = false;
    public ActivationHelper helper;

    public String cachedDid;
    public String lastVersion;
    public String googleAdId;
    public String androidId;
    public String sessionId;
    public String softwareId;
    public String gaid;
    public String lastVersionName;
    public String currentVersionName;
    public boolean firstOpenAfterUpdate;
    /** The data of an earlier activation store, copied once into the preferences (migration). */
    public OldActivationData oldData;

    // Stores a received GAID and forwards both callbacks to the external listener.
    public AdvertisingIdThread.IdListener gaidListener = new AdvertisingIdThread.IdListener() {
        @Override
        public void onFetchStarted() {
            AdvertisingIdThread.IdListener listener = ActivationData.this.listener;
            if (listener != null) {
                listener.onFetchStarted();
            }
        }

        @Override
        public void onIdReceived(String gaid) {
            // setGaid drops an empty id, but the listener below is still called with it.
            ActivationData.this.setGaid(gaid);
            AdvertisingIdThread.IdListener listener = ActivationData.this.listener;
            if (listener != null) {
                listener.onIdReceived(gaid);
            }
        }
    };

    public static ActivationData getInstance() {
        // The cast assumes that the registered ActivationDataSource is this class; any other
        // implementation would throw ClassCastException here.
        return (ActivationData) Logger2.getService(ActivationDataSource.class);
    }

    public final void setChannel(String string) {
        LogHelper.logWithTag("ActivationDataReader", "setChannel: " + string);
        // Empty input returns early, so a saved channel can't be cleared through this method.
        if (TextUtils.isEmpty(string)) {
            return;
        }
        ActivationPrefs.saveString("cha", string);
    }

    @Override
    public synchronized String getSessionId() {
        if (!TextUtils.isEmpty(sessionId)) {
            return sessionId;
        }
        sessionId = ActivationPrefs.getString("sid", "");
        if (!TextUtils.isEmpty(sessionId)) {
            return sessionId;
        }
        sessionId = UUID.randomUUID().toString();
        ActivationPrefs.saveString("sid", sessionId);
        return sessionId;
    }

    public final void setInstallInfo(String str) {
        LogHelper.logWithTag("ActivationDataReader", "setInstallInfo: " + str);
        if (TextUtils.isEmpty(str)) {
            return;
        }
        ActivationPrefs.saveString("instinfo", str);
    }

    @Override
    public String getDid() {
        return ActivationPrefs.getString("did", "");
    }

    public final void setSubChannel(String string) {
        LogHelper.logWithTag("ActivationDataReader", "setSubChannel: " + string);
        if (TextUtils.isEmpty(string)) {
            return;
        }
        ActivationPrefs.saveString("sub", string);
    }

    @Override
    public String getAbslot() {
        return ActivationPrefs.getString("abslot", "");
    }

    @Override
    public synchronized String getSubChannel() {
        // "UNKNOWN" is returned until syncReferrerInfo or setSubChannel has stored a campaign.
        return ActivationPrefs.getString("sub", "UNKNOWN");
    }

    @Override
    public synchronized String getChannel() {
        return ActivationPrefs.getString("cha", "UNKNOWN");
    }

    /**
     * Returns true only when the attribution has a referrer that is not "UNKNOWN" and differs from
     * the saved "instinfo". For example, with "instinfo" already "x", a referrer of "x" or null
     * returns false and changes nothing.
     */
    public synchronized boolean syncReferrerInfo() {
        AttributableContract attributableReader = Logger2.getService(AttributableContract.class);
        AttributionInfo referrerInfoModel = attributableReader.getAttribution();
        if (referrerInfoModel == null) {
            return false;
        }
        String instInfoPref = ActivationPrefs.getString("instinfo", "");
        String referrer = referrerInfoModel.getReferrer();
        if (TextUtils.isEmpty(referrer)) {
            referrer = "UNKNOWN";
        }
        // Comparing with the stored install info makes repeated syncs of the same attribution
        // no-ops.
        if (instInfoPref.equals(referrer) || "UNKNOWN".equals(referrer)) {
            return false;
        }
        setInstallInfo(referrer);
        String source = referrerInfoModel.getSource();
        // An empty source becomes "UNKNOWN" and, unlike an empty string, setChannel does save it.
        if (TextUtils.isEmpty(source)) {
            source = "UNKNOWN";
        }
        setChannel(source);
        String campaign = referrerInfoModel.getCampaign();
        if (TextUtils.isEmpty(campaign)) {
            campaign = "UNKNOWN";
        }
        setSubChannel(campaign);
        int channel = referrerInfoModel.getChannel();
        LogHelper.logWithTag("ActivationDataReader", "setWho: " + channel);
        // Only positive values are written, so 0 or a negative channel keeps any earlier "who".
        if (channel > 0) {
            ActivationPrefs.saveInt("who", channel);
        }
        return true;
    }

    /** Reads the ids kept in the preferences into this object. */
    public synchronized void loadFromPrefs() {
        // This field and getSessionId both read the key "sid".
        softwareId = ActivationPrefs.getString("sid", "");
        androidId = ActivationPrefs.getString("aid", "");
        googleAdId = ActivationPrefs.getString("gaid", "");
        currentVersionName = ActivationPrefs.getString("curver", "");
    }

    public String readLastVersionName() {
        return ActivationPrefs.getString("lastver", "");
    }

    /** The advertising id saved by an earlier fetch, or "". */
    public String getCachedGaid() {
        return ActivationPrefs.getString("gaid", "");
    }

    public void setWho(int who) {
        if (who > 0) {
            ActivationPrefs.saveInt("who", who);
        }
    }

    public void setReferrer(String referrer) {
        setInstallInfo(referrer);
    }

    public long getFirstOpenTime() {
        // Only positive times are cached. The -1 default, meaning no "fstopen" stored yet, is read
        // again on each call.
        if (firstOpenTime > 0) {
            return firstOpenTime;
        }
        firstOpenTime = ActivationPrefs.getLong("fstopen", -1);
        return firstOpenTime;
    }

    public String getInstallChannel() {
        return ActivationPrefs.getString("install_channel", "");
    }

    public synchronized String getInstallInfo() {
        return ActivationPrefs.getString("instinfo", "UNKNOWN");
    }

    public long getInstallTime() {
        return ActivationPrefs.getLong("insttime", -1);
    }

    public String getLastVersion() {
        if (!TextUtils.isEmpty(lastVersion)) {
            return lastVersion;
        }
        lastVersion = ActivationPrefs.getString("lastver", "");
        return lastVersion;
    }

    public void setIpCountry(String country) {
        LogHelper.logWithTag("ActivationDataReader", "setIpCountry: " + country);
        if (TextUtils.isEmpty(country)) {
            return;
        }
        ActivationPrefs.saveString("ipcountry", country);
    }

    /**
     * Each value from the entity is written only when it is set (non-empty, or greater than 0) and
     * differs from the stored one. Missing parts keep the saved values and unchanged parts cause
     * no write.
     */
    public void setDidEntity(DidEntity didEntity) {
        if (didEntity == null) {
            return;
        }
        LogHelper.logWithTag("ActivationDataReader", "setDidEntity: did: %s, abslot: %s, genTime: %d",
                didEntity.getDid(), didEntity.getAbslot(), didEntity.getGenTime());

        String did = this.getDid();
        if (!TextUtils.isEmpty(didEntity.getDid()) && !didEntity.getDid().equals(did)) {
            ActivationPrefs.saveString("did", didEntity.getDid());
        }
        String abslot = ActivationPrefs.getString("abslot", "");
        if (!TextUtils.isEmpty(didEntity.getAbslot()) && !didEntity.getAbslot().equals(abslot)) {
            ActivationPrefs.saveString("abslot", didEntity.getAbslot());
        }
        long genTime = ActivationPrefs.getLong("did_gen_time", -1);
        if (didEntity.getGenTime() > 0 && genTime != didEntity.getGenTime()) {
            ActivationPrefs.saveLong("did_gen_time", didEntity.getGenTime());
        }
        long installTime = this.getInstallTime();

        if (didEntity.getInstallTime() > 0 && installTime != didEntity.getInstallTime()) {
            ActivationPrefs.saveLong("insttime", didEntity.getInstallTime());
        }
    }

    @Override
    public synchronized String getGaid() {
        if (!TextUtils.isEmpty(googleAdId)) {
            return googleAdId;
        }
        googleAdId = ActivationPrefs.getString("gaid", "");
        return googleAdId;
    }

    @Override
    public String getCountry2() {
        // GlobalState.token caches the result and GlobalState.retryCount records its source: 1 for
        // SIM, 2 for network, 3 for locale, 0 for none.
        Context context = Logger2.getContext();
        // Any non-empty cached token is returned as is. An empty result, from failure or no
        // source, is recomputed on the next call.
        if (!TextUtils.isEmpty(GlobalState.token)) {
            return GlobalState.token;
        } else {
            GlobalState.retryCount = 0;
        }
        String countryCode = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeValue = tm.getSimCountryIso();
            if (!TextUtils.isEmpty(countryCodeValue)) {
                countryCode = countryCodeValue; // has a country equivalent to the SIM provider's country code
                GlobalState.retryCount = 1;
            } else {
                // get country by calling getNetworkCountryIso
                countryCodeValue = tm.getNetworkCountryIso();
                if (!TextUtils.isEmpty(countryCodeValue)) {
                    countryCode = countryCodeValue;
                    GlobalState.retryCount = 2;
                } else {
                    // get country from default locale
                    String countryISO2 = Locale.getDefault().getCountry();
                    if (TextUtils.isEmpty(countryISO2)) {
                        // Falls back to the first locale of the system configuration when the
                        // default locale has no country.
                        countryISO2 = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getCountry();
                    }
                    if (!TextUtils.isEmpty(countryISO2)) {
                        countryCode = countryISO2;
                        GlobalState.retryCount = 3;
                    }
                }
            }
            // For example, a SIM country of "de" becomes "DE".
            countryCode = countryCode.toUpperCase(Locale.ROOT);
        } catch (Exception e) {
            e.printStackTrace();
            countryCode = "";
        }
        GlobalState.token = countryCode;
        final String OTHERS = "OTHERS";
        // A locale-derived US or GB is reported as OTHERS
        if (GlobalState.retryCount == 3 && ("US".equalsIgnoreCase(countryCode) || "GB".equalsIgnoreCase(GlobalState.token))) {
            GlobalState.token = OTHERS;
        }
        return GlobalState.token;
    }

    public synchronized void setGaid(String string) {
        LogHelper.logWithTag("ActivationDataReader", "setGaid: " + string);
        // Empty input leaves both the field and the stored "gaid" unchanged.
        if (TextUtils.isEmpty(string)) {
            return;
        }
        googleAdId = string;
        ActivationPrefs.saveString("gaid", googleAdId);
    }

    @Override
    public String getAndroidId() {
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        androidId = ActivationPrefs.getString("aid", "");
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        // The platform value is saved as returned, so later calls reuse it from "aid" instead of
        // asking again.
        androidId = Settings.Secure.getString(Logger2.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        ActivationPrefs.saveString("aid", androidId);
        return androidId;
    }
}
