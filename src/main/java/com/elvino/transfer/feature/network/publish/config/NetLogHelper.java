/*
 * Counts request outcomes and latency buckets per api key in a SharedPreferences file and uploads
 * them in batches. The file holds one comma-separated NetLog string per key plus the window start
 * under KEY_FIRST_LOG_TIME. logNet queues work on ThreadUtils.threadPool that reads a key's string
 * into a NetLog, bumps its counters, writes it back and then calls check(). check opens a window
 * on the first record. Once the configured interval has passed, uploadLog turns every key into a
 * Front and serializes the list with Gson. The list is sent unless discard() drops it by
 * percentage, and the file is cleared either way. Settings are fetched from
 * NetworkManager.getConfig() on each use.
 */
package com.elvino.transfer.feature.network.publish.config;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.common.CommonEnv;
import app.common.util.ThreadUtils;
import app.log.watch.SharedPreferencesUtils;
import app.activation.state.Logger2;
import app.network.NetworkManager;
import app.network.http.BodyRequest;
import app.network.http.NetworkRequest;
import app.network.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class NetLogHelper {

    /**
     * Reserved key holding the window start. uploadLog skips it so it is never sent as an api
     * entry.
     */
    public static final String KEY_FIRST_LOG_TIME = "KEY_FIRST_LOG_TIME";
    public static final String NET_LOG_PREF_NAME = "NET_LOG_PREF_NAME";

    public static final String TAG = "NetLogHelper1";

    /**
     * Start of the current collection window in epoch milliseconds; 0 means no window is open.
     * check mirrors it into the preference file, and the constructor reads it back, so the window
     * survives a restart.
     */
    public long firstLogTime;
    public SharedPreferences preference;

    public static String appVer;

    /**
     * Counter set for one api key. Its ten ints round-trip through the comma-separated form that
     * the constructor reads and toArrayString writes.
     */
    public static class NetLog {


        /**
         * Created when NetLog is first initialized, which constructing a Front also triggers; the
         * constructor reads preferences through CommonEnv.getAppContext(), so that must already be set.
         */
        public static NetLogHelper instance = new NetLogHelper();

        @SerializedName("sum_fail")
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        public int sum_fail;
        //请求失败

        @SerializedName("sum_succ")
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        public int sum_succ;
        //请求成功

        @SerializedName("sum_error")
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        public int sum_error;
        //请求异常

        @SerializedName("sum_rt200")
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        public int sum_rt200;
        //响应时间<=200ms

        @SerializedName("sum_rt500")
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        public int sum_rt500;
        //响应时间<=500ms

        @SerializedName("sum_rt1000")
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        public int sum_rt1000;
        //响应时间<=1000ms

        @SerializedName("sum_rt2000")
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        public int sum_rt2000;
        //响应时间<=2000ms

        @SerializedName("sum_rt5000")
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        public int sum_rt5000;
        //响应时间<=5000ms

        @SerializedName("sum_rtmore")
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        public int sum_rtmore;
        //响应时间>5000ms

        @SerializedName("pv")
        @JsonAdapter(IntIgnoreZeroAdapter.class)
        public int pv;     //请求总数


        /**
         * Parses fields in toArrayString's order. Null or empty input gives all zeros. A short or
         * malformed string keeps the fields parsed before the failure and leaves the rest at zero.
         * For example, "1,2" sets sum_fail=1 and sum_succ=2, then stops at split[2].
         */
        public NetLog(String logStr) {
            if (!TextUtils.isEmpty(logStr)) {
                String[] split = logStr.split(",");
                try {
                    sum_fail = Integer.valueOf(split[0]);
                    sum_succ = Integer.valueOf(split[1]);
                    sum_error = Integer.valueOf(split[2]);
                    sum_rt200 = Integer.valueOf(split[3]);
                    sum_rt500 = Integer.valueOf(split[4]);
                    sum_rt1000 = Integer.valueOf(split[5]);
                    sum_rt2000 = Integer.valueOf(split[6]);
                    sum_rt5000 = Integer.valueOf(split[7]);
                    sum_rtmore = Integer.valueOf(split[8]);
                    pv = Integer.valueOf(split[9]);
                } catch (Exception e) {
                }
            }
        }

        /**
         * 请求异常
         */
        public void setError() {
            //请求异常
            pv++;
            // Errors raise pv without touching a latency bucket. Starting from zeros and changed
            // only by these two methods, pv equals sum_succ + sum_fail + sum_error.
            sum_error++;
        }

        /**
         * 请求完成，记录结果和耗时
         */
        public void setSucc(boolean success, long cost) {
            pv++;
            if (success) {
                sum_succ++;
            } else {
                sum_fail++;
            }

            // Each completed request lands in exactly one bucket, and each threshold is inclusive
            // of its upper bound. For example, cost 200 goes to sum_rt200, 201 to sum_rt500, 5000
            // to sum_rt5000 and 5001 to sum_rtmore.
            if (cost > 5000) {
                // > 5000
                sum_rtmore++;
            } else if (cost > 2000) {
                sum_rt5000++;
            } else if (cost > 1000) {
                sum_rt2000++;
            } else if (cost > 500) {
                sum_rt1000++;
            } else if (cost > 200) {
                sum_rt500++;
            } else {
                sum_rt200++;
            }

        }

        public String toArrayString() {
            // The field order here must match the split indices in the constructor. Changing one
            // without the other scrambles the stored counts.
            return String.format("%d,%d,%d,%d,%d,%d,%d,%d,%d,%d",
                sum_fail, sum_succ, sum_error,
                sum_rt200, sum_rt500, sum_rt1000, sum_rt2000,
                sum_rt5000, sum_rtmore, pv);
        }

        @Override
        public String toString() {
            return "NetLog{" +
                "sum_fail=" + sum_fail +
                ", sum_succ=" + sum_succ +
                ", sum_error=" + sum_error +
                ", sum_rt200=" + sum_rt200 +
                ", sum_rt500=" + sum_rt500 +
                ", sum_rt1000=" + sum_rt1000 +
                ", sum_rt2000=" + sum_rt2000 +
                ", sum_rt5000=" + sum_rt5000 +
                ", sum_rtmore=" + sum_rtmore +
                ", pv=" + pv +
                '}';
        }
    }

    private void uploadLog() {
        // Every key except KEY_FIRST_LOG_TIME is an api key whose value is a NetLog string. An
        // empty file means there is nothing to send.
        Map<String, ?> all = preference.getAll();
        if (all == null || all.isEmpty()) {
            return;
        }

        List<Front> frontList = new ArrayList<>();
        String appVer = getAppVer();
        for (String apiKey : all.keySet()) {
            if (KEY_FIRST_LOG_TIME.equals(apiKey)) {
                continue;
            }
            String string = preference.getString(apiKey, null);
            // Each entry pairs the api key and the getAppVer() value with the counts parsed from
            // that key's string.
            frontList.add(new Front(apiKey, appVer, string));
        }

        String json = null;
        try {
            // A default Gson is used here. When IntIgnoreZeroAdapter writes null for a zero count,
            // that field is left out of the JSON entirely.
            Gson gson = new Gson();
            json = gson.toJson(frontList);
            if (NetworkManager.getConfig().isEnableDebug()) {
                Log.e(TAG, "uploadLog: " + json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The percentage check happens only at this point. A discarded batch is still cleared
        // below, so its counts are lost.
        if (json != null && !discard()) {
            reportToServer(json);
        }

        // Runs whether the batch was sent, discarded or failed to serialize. It wipes every count
        // and the window start, so the next logNet record opens a new window.
        clear();
    }

    private boolean discard() {
        int reportPercent = NetworkManager.getConfig().getLogReportPercent();
        // value is uniform over 1..100. With reportPercent 30, values 31..100 discard, so about
        // 70% of batches are dropped.
        int value = (int) (Math.random() * 100) + 1;
        if (NetworkManager.getConfig().isEnableDebug()) {
            Log.e(TAG, "discard:" + (value > reportPercent)
                    + " ram = " + reportPercent
                    + " val = " + value);
        }
        return value > reportPercent;
    }

    private void reportToServer(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        BodyRequest.RequestParams<Void> params = new BodyRequest.RequestParams<>();
        params.method = 2;

        AppNetConfig config = NetworkManager.getConfig();
        // The target URL is the configured log host joined with the log api.
        params.baseUrl = RequestParams.joinUrl(
            config.getLogReportHost(),
            config.getLogReportApi()
        );

        // The listener only logs in debug mode. uploadLog clears the counts right after this call
        // returns, whatever the response turns out to be.
        params.listener = new NetworkRequest.ResponseListener<Void>() {

            @Override
            public void onResponseFailure(Exception exception, Object any) {
                if (NetworkManager.getConfig().isEnableDebug()) {
                    Log.e(TAG, "onResponseFailure: upload fail");

                }
            }

            @Override
            public void onResponseSuccess(Void data, Object o, boolean alreadyPosted) {
                if (NetworkManager.getConfig().isEnableDebug()) {
                    Log.e(TAG, "onResponseSuccess: upload success");
                }
            }
        };
        params.encodeParams = false;
        Map<String, String> pair = new HashMap<>();
        // The whole JSON batch travels as the single parameter tickdata, next to tickbat set to
        // "1".
        pair.put("tickbat", "1");
        pair.put("tickdata", json);
        params.params = pair;
        params.cacheConfig = Logger2.getCacheConfig();

        // parseResponse returns null because the response body is not used.
        new BodyRequest<Void>(params) {
            @Override
            public Void parseResponse(Response response, @NonNull String resp) {
                return null;
            }

        }.sendRequest();
    }

    private void check() {
        // The first record after a clear or a fresh install opens the window. commit writes
        // synchronously on the pool thread.
        if (firstLogTime == 0) {
            firstLogTime = System.currentTimeMillis();
            preference.edit().putLong(KEY_FIRST_LOG_TIME, firstLogTime).commit();
        } else {
            long eclipseTime = System.currentTimeMillis() - firstLogTime;
            // The interval is in seconds. With 60, the upload happens on the first record arriving
            // more than 60000 ms after the window opened. check is only reached from logNet, so
            // uploads only ever happen when a request is logged.
            if (eclipseTime > NetworkManager.getConfig().getLogIntervalTime() * 1000) {
                uploadLog();
            }
        }
    }

    private void clear() {
        firstLogTime = 0;
        SharedPreferences.Editor edit = preference.edit();
        edit.clear();
        edit.commit();
    }

    public NetLogHelper() {
        // Restores the saved window start, so a window begun before a restart is still measured
        // from its original time.
        preference = SharedPreferencesUtils.getPreferences(CommonEnv.getAppContext(), NET_LOG_PREF_NAME);
        firstLogTime = preference.getLong(KEY_FIRST_LOG_TIME, 0);
    }

    /**
     * Returns the instance held in NetLog, so the first call triggers NetLog's static
     * initialization.
     */
    public static NetLogHelper getInstance() {
        return NetLog.instance;
    }

    public boolean isEnable() {
        // Mirrors whether configLogReport was called on the Builder; logNet itself does not read
        // it.
        return NetworkManager.getConfig().isLogReportEnable();
    }

    public void logNet(final String apiKey, final boolean success, final boolean error, final long cost) {
        // Null or empty keys are dropped before any work is queued.
        if (TextUtils.isEmpty(apiKey)) {
            return;
        }
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                String localInfo = null;
                if (preference.contains(apiKey)) {
                    localInfo = preference.getString(apiKey, null);
                }

                // A missing key leaves localInfo null, which NetLog turns into all-zero counts.
                NetLog netLog = new NetLog(localInfo);
                // error takes precedence: when it is true, success and cost are ignored.
                if (error) {
                    netLog.setError();
                } else {
                    netLog.setSucc(success, cost);
                }

                SharedPreferences.Editor editor = preference.edit();
                editor.putString(apiKey, netLog.toArrayString());
                editor.commit();

                if (NetworkManager.getConfig().isEnableDebug()) {
                    Log.e(TAG, netLog.toString() + " apiKey = " + apiKey);
                }

                // check runs after every record, so the upload happens on whichever pool thread
                // logs the first record past the interval.
                check();
            }
        };

        // All preference reads, writes and uploads run on ThreadUtils.threadPool, off the calling
        // thread.
        ThreadUtils.threadPool.post(runnable);
    }

    /**
     * One upload entry: the inherited counts plus apikey and ver, so each JSON object names its
     * api key.
     */
    public static class Front extends NetLog {

        @SerializedName("apikey")
        public String apikey;

        @SerializedName("ver")
        public String ver;

        public Front(String apikey, String version, String logStr) {
            super(logStr);
            this.apikey = apikey;
            this.ver = version;
        }
    }

    /**
     * 0 -》 空
     */
    public static Integer INT_ZERO = 0;

    public static class IntIgnoreZeroAdapter extends TypeAdapter<Integer> {

        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            // equals compares values, so any boxed zero matches INT_ZERO. Null is written the same
            // way as zero.
            if (value == null || value.equals(INT_ZERO)) {
                out.nullValue();
            } else {
                out.value(value.intValue());
            }
        }

        @Override
        public Integer read(JsonReader in) throws IOException {
            // Reading mirrors writing: a JSON null comes back as 0, so null counts decode to zero.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return 0;
            }
            return in.nextInt();
        }
    }

    private String getAppVer() {
        return "";
    }
}
