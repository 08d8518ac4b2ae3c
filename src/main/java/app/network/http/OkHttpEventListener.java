/*
 * Times each OkHttp call and reports its outcome through NetLogHelper. The factory hands back this
 * one shared listener for every call, so per-call state lives in callTimings, keyed by Call.
 * callStart stores a CallInfo and onCallSuccess marks it. callEnd or callFailed then stamp the end
 * time and post a ReportTask 100 ms later, which removes the entry and logs the path, flags and
 * duration.
 */
package app.network.http;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.EventListener;

import app.network.NetworkManager;
import app.common.util.ThreadUtils;
import util.text.StringFormatter;

/**
 * OkHttp事件监听
 *
 */
public class OkHttpEventListener extends EventListener {

    /**
     * 实例对象
     */
    public static volatile OkHttpEventListener instance;

    public static OkHttpEventListener getInstance() {
        if (instance == null) {
            synchronized (OkHttpEventListener.class) {
                if (instance == null) {
                    instance = new OkHttpEventListener();
                }
            }
        }
        return instance;
    }


    /**
     * 监听器创建工厂
     */
    public EventListener.Factory listenerFactory = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            return OkHttpEventListener.this;
        }
    };

    public static class CallInfo {
        /**
         * Set when the CallInfo is built in callStart, so it holds the call's start time in
         * milliseconds.
         */
        public long startTime = System.currentTimeMillis();
        public long endTime;
        public boolean success = false;
        public boolean failed = false;
    }

    /**
     * 网络请求耗时map
     */
    public ConcurrentHashMap<Call, CallInfo> callTimings = new ConcurrentHashMap<>();

    // 请求开始
    @Override
    public void callStart(Call call) {

        CallInfo info = new CallInfo();
        callTimings.put(call, info);

        if (NetworkManager.getConfig().isEnableDebug()) {
            Log.e("OkHttpEventManager", StringFormatter.newBuilder("callStart: ").append(this.getRequestTag(call)).toString());
        }

    }

    /**
     * Uses the encoded URL path, without host or query, as the label for logs and reports. A null
     * call or null request gives an empty string.
     */
    public final String getRequestTag(Call call) {
        if (call == null || call.request() == null) {
            return "";
        }
        return call.request().url().encodedPath();
    }

    // 请求结束
    @Override
    public void callEnd(Call call) {
        CallInfo info = callTimings.get(call);
        if (info != null) {
            info.endTime = System.currentTimeMillis();
            // The report runs on ThreadUtils.handler after 100 ms, so onCallSuccess only counts if
            // it arrives before then.
            ThreadUtils.handler.postDelayed(new ReportTask(this, call), 100L);
        }
        if (NetworkManager.getConfig().isEnableDebug()) {
            Log.e("OkHttpEventManager", StringFormatter.newBuilder("callEnd: ").append(this.getRequestTag(call)).toString());
        }
    }

    // 请求失败
    @Override
    public void callFailed(Call call, IOException ioe) {
        CallInfo info = callTimings.get(call);
        if (info != null) {
            info.endTime = System.currentTimeMillis();
            // If both callEnd and callFailed fire for one call, two tasks are posted. The first to
            // run removes the entry, and the second finds nothing and returns.
            info.failed = true;
            ThreadUtils.handler.postDelayed(new ReportTask(this, call), 100L);
        }
        if (NetworkManager.getConfig().isEnableDebug()) {
            Log.e("OkHttpEventManager", StringFormatter.newBuilder("callFailed: ").append(this.getRequestTag(call)).toString());
        }
    }

    public void onCallSuccess(Call call, boolean result) {
        CallInfo info = callTimings.get(call);
        if (info != null) {
            info.success = result;
        }
        if (NetworkManager.getConfig().isEnableDebug()) {
            Log.e("OkHttpEventManager", StringFormatter.newBuilder("onSuccessCall: ").append(this.getRequestTag(call)).toString());
        }

    }
}
