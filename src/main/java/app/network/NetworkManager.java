/*
 * Builds the shared request parameters and sets up the HTTP cache. setConfig must run first: it
 * stores the config, resolves the user, context and device services, fills the static commonParams
 * map with app and device fields, may pick a bucket in 0–99, and opens the cache. getCommonParams
 * and getParams then either return the provider's full map, or start from a copy of commonParams
 * and add per-call fields and provider fields on top. All fields are static, so every instance
 * shares them.
 */
package app.network;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elvino.transfer.feature.base.host.entity.UserEntity;
import com.elvino.transfer.feature.network.publish.config.AppNetConfig;
import com.elvino.transfer.feature.network.publish.config.ParamProvider;

import app.activation.state.Logger2;
import app.common.util.StringUtils;
import app.common.util.SystemInfo;
import app.net.client.NetConfigProvider;
import app.network.http.ConfigProvider;
import app.network.http.RequestParams;
import app.network.http.cache.CacheManager;
import app.network.http.cache.HttpCache;
import app.service.ServiceLocator;
import app.session.contract.ActivationDataSource;
import app.session.contract.AppContextProvider;
import app.session.contract.UserSession;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class NetworkManager implements NetConfigProvider {

    /**
     * Stays null until setConfig runs; getBaseParams copies it, and copying a null map throws
     * NullPointerException.
     */
    public static Map<String, String> commonParams = null;

    public static AppNetConfig netConfig;

    public static UserSession userProvider;

    public static Context context;

    public static ActivationDataSource deviceProvider;

    /**
     * A non-empty map from getAllPublicParams is returned as is, without the uuid or device
     * fields. Otherwise, base parameters are built and lan, sty, reg and the extra map are added;
     * the extra map is added last and wins on duplicate keys.
     */
    public static Map<String, String> getCommonParams() {
        Map<String, String> authPacks;
        AppNetConfig config = netConfig;
        if (config == null || config.getParamProvider() == null) {
            return getBaseParams();
        }
        ParamProvider paramProvider = netConfig.getParamProvider();
        Map<String, String> allRequestParams = paramProvider.getAllPublicParams();

        if (allRequestParams != null && !allRequestParams.isEmpty()) {
            return allRequestParams;
        }

        authPacks = getBaseParams();
        String userLanguage = paramProvider.getAppLocale();
        if (!TextUtils.isEmpty(userLanguage)) {
            authPacks.put("lan", userLanguage);
        }

        String userChoiceStartType = paramProvider.getStartType();
        if (!TextUtils.isEmpty(userChoiceStartType)) {
            authPacks.put("sty", userChoiceStartType);
        }

        String appRegion = paramProvider.getAppRegion();
        if (!TextUtils.isEmpty(appRegion)) {
            authPacks.put("reg", appRegion);
        }
        Map<String, String> map = paramProvider.getExtraPublicParam();
        if (map != null) {
            authPacks.putAll(map);
        }
        return authPacks;
    }

    public static Map<String, String> getBaseParams() {
        Map<String, String> params = new HashMap<>(commonParams);

        // A new random uuid is created on every call, so no two parameter maps share one.
        params.put("uuid", UUID.randomUUID().toString());
        UserSession user = userProvider;
        if (user != null && user.isLoggedIn()) {
            UserEntity userEntity = user.getUser();
            if (userEntity != null && !TextUtils.isEmpty(userEntity.getUid())) {
                params.put("uid", userEntity.getUid());
            }
        }
        ActivationDataSource device = deviceProvider;
        if (device == null) {
            return params;
        }
        // These values overwrite keys already in the copy; for example, cou from setConfig is
        // replaced by the device's country. Without a device provider, setConfig's cou is kept.
        params.put("sid", device.getSessionId());
        params.put("did", device.getDid());
        params.put("aid", device.getAndroidId());
        params.put("gaid", device.getGaid());
        params.put("cha", device.getChannel());
        params.put("sub", device.getSubChannel());
        params.put("abslot", device.getAbslot());
        params.put("cou", device.getCountry2());
        params.put("net", Logger2.getNetworkType(context));
        return params;
    }

    /**
     * -1 means no bucket was chosen; setConfig sets it to 0–99 when a debug id or device provider
     * is present.
     */
    public static int bucket = -1;

    public static AppNetConfig getConfig() {
        if (netConfig == null) {
            throw new IllegalStateException("Need Call NetworkManager initNetwork first");
        }
        return netConfig;
    }


    @Override
    public Map<String, String> getParams() {
        return getCommonParams();
    }

    @Override
    public Level2 getLevel() {
        // Returns null while no bucket has been chosen.
        if (bucket < 0) {
            return null;
        }
        // buckets below 10 map one to one, higher buckets map by tens
        if (bucket < 10) {
            return Level2.values()[bucket];
        }
        // For example, bucket 35 gives index 9 + 3 = 12, buckets 10–19 both give index 10, and
        // bucket 99 gives 18, so Level2 needs at least 19 constants.
        return Level2.values()[9 + (bucket / 10)];
    }

    @Override
    public void setConfig(AppNetConfig config) {
        netConfig = config;

        // The services and context are resolved first because the steps below read context and
        // deviceProvider.
        userProvider = ServiceLocator.get(UserSession.class);
        context = Logger2.getService(AppContextProvider.class).getContext();
        deviceProvider = ServiceLocator.get(ActivationDataSource.class);

        commonParams = new HashMap<>();
        commonParams.put("anm", config.getAppIdentity());

        String versionName = SystemInfo.versionName;
        // Package info is loaded only when the cached name or code is missing; the loaded value is
        // then read again.
        if (versionName == null) {
            SystemInfo.loadPackageInfo(context);
            versionName = SystemInfo.versionName;
        }
        commonParams.put("ver", versionName);
        long versionCode = SystemInfo.versionCode;
        if (versionCode <= 0L) {
            SystemInfo.loadPackageInfo(context);
            versionCode = SystemInfo.versionCode;
        }
        commonParams.put("verc", String.valueOf(versionCode));
        String deviceCountryCode = "";
        try {
            TelephonyManager tm;
            try {
                tm = ((TelephonyManager) context.getSystemService("phone"));
            } catch (Exception e) {
                e.printStackTrace();
                tm = null;
            }
            // Country falls back from SIM to network to locale to "". If tm is null, this line
            // throws and the outer catch sets "".
            deviceCountryCode = tm.getSimCountryIso();
            if (TextUtils.isEmpty(deviceCountryCode)) {
                deviceCountryCode = tm.getNetworkCountryIso();
                if (TextUtils.isEmpty(deviceCountryCode)) {
                    deviceCountryCode = Locale.getDefault().getCountry();
                    if (TextUtils.isEmpty(deviceCountryCode)) {
                        deviceCountryCode = "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceCountryCode = "";
        }

        commonParams.put("cou", deviceCountryCode);
        System.currentTimeMillis();
        // Combines language and country, for example "en_US".
        commonParams.put("slan", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        commonParams.put("pf", "android");
        commonParams.put("os", String.valueOf(Build.VERSION.SDK_INT));
        commonParams.put("brd", StringUtils.normalize(Build.BRAND));
        commonParams.put("mod", StringUtils.normalize(Build.MODEL));
        TelephonyManager tm = null;
        try {
            tm = (TelephonyManager) context.getSystemService("phone");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String networkOperator = null;
        if (tm != null) {
            try {
                networkOperator = tm.getNetworkOperator();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // May store null when the telephony service or operator lookup fails.
        commonParams.put("isp", networkOperator);
        commonParams.put("pkg", context.getPackageName());
        if (config.getDebugBucketID() != -1) {
            // The remainder is taken before abs, so the bucket stays in 0–99; for example, -250 %
            // 100 = -50, which becomes 50.
            bucket = (config.getDebugBucketID() % 100);
            bucket = Math.abs(bucket);
        } else if (deviceProvider != null) {
            String did = deviceProvider.getSessionId();
            // Derived from the session id's hash, so the bucket is fixed for a given session id.
            // With neither source, bucket keeps its earlier value.
            bucket = did.hashCode() % 100;
            bucket = Math.abs(bucket);
        }
        if (bucket != -1) {
            commonParams.put("bucket", String.valueOf(bucket));
        }
        RequestParams.signKey = "SIGN_KEY_PLACEHOLDER";
        CacheManager cacheManager = CacheManager.getInstance();
        File file = new File(RequestParams.getCacheDir(), "httpCache");
        cacheManager.store = new HttpCache(file);
        // Each call replaces the cache store with a new HttpCache under the cache directory and
        // opens it.
        cacheManager.store.open();
        List<String> keys = config.getCacheFilterParams();
        if (keys != null) {
            CacheManager filterManager = CacheManager.getInstance();
            // The filter list is cleared and replaced only when the config gives one; a null list
            // keeps the previous filters.
            filterManager.filterParams.clear();
            filterManager.filterParams.addAll(keys);
        }
        // Installs a provider that overrides nothing.
        RequestParams.configProvider = new ConfigProvider() {

        };
    }
}
