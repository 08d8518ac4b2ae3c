/*
 * Holds the network settings that other code reads through NetworkManager.getConfig(). These are
 * the app identity, the public-parameter provider, the response decryption, the crash reporter,
 * the interceptors, the cache filter params and the log-report settings. The nested Builder is the
 * intended entry point. Its config methods set fields and return the Builder so calls can be
 * chained. build() copies them into a new AppNetConfig and enforces the two rules here: a
 * ParamProvider is required, and decoding without a decoder falls back to Logger2.getDataCrypto().
 * The fields stay public and mutable after build, and each getter simply returns the current
 * value.
 */
package com.elvino.transfer.feature.network.publish.config;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.activation.state.Logger2;
import app.session.contract.DataCrypto;

import java.util.List;

import okhttp3.Interceptor;

public class AppNetConfig {

    public List<Interceptor> commonInterceptors;
    public ParamProvider paramProvider;
    public String appIdentity;      //应用的唯一标识
    /**
     * After build this holds the Builder's decoder. If decoding is on and no decoder was given, it
     * holds Logger2.getDataCrypto() instead. With decoding off it keeps whatever the Builder held,
     * which may be null.
     */
    public DataCrypto dataCrypto;
    public CrashReporter crashReporter;
    public List<String> cacheFilterParams;
    public boolean decodeRespEnable;
    public boolean enableDebug;
    /**
     * True only when Builder.configLogReport ran. NetLogHelper reads it together with the
     * interval, percent, host and api below.
     */
    public boolean logReportEnable;
    public int logIntervalTime;     //上传日志的间隔时间，单位：s
    /**
     * Example: with 30, random values 1..30 are reported and 31..100 are dropped. A value of 100
     * keeps every batch, and 0 or less drops every batch.
     */
    public int logReportPercent;    //上报的百分比，与随机值(1~100)作比较，随机值不大于它时上报，否则丢弃
    public String logReportHost;    //上报的域名
    public String logReportApi;     //上报接口
    /**
     * Starts at -1 both here and in the Builder, so it stays -1 unless Builder.debugBucketID(int)
     * is called.
     */
    public int debugBucketID = -1;

    /**
     * Leaves every field at its Java default apart from debugBucketID. Builder.build fills the
     * fields in afterwards.
     */
    public AppNetConfig() {}

    public String getAppIdentity() {
        return appIdentity;
    }

    public boolean isDecodeRespEnable() {
        return decodeRespEnable;
    }

    public boolean isEnableDebug() {
        return enableDebug;
    }

    public boolean isLogReportEnable() {
        return logReportEnable;
    }

    public int getLogIntervalTime() {
        return logIntervalTime;
    }

    public int getLogReportPercent() {
        return logReportPercent;
    }

    public String getLogReportHost() {
        return logReportHost;
    }

    public String getLogReportApi() {
        return logReportApi;
    }

    public ParamProvider getParamProvider() {
        return paramProvider;
    }

    public CrashReporter getCrashReporter() {
        return crashReporter;
    }

    public DataCrypto getDataCrypto() {
        return dataCrypto;
    }

    public List<String> getCacheFilterParams() {
        return cacheFilterParams;
    }

    @Nullable
    public List<Interceptor> getCommonInterceptors() {
        return commonInterceptors;
    }

    public int getDebugBucketID() {
        return debugBucketID;
    }

    //------------------------------------------------------------
    public static final class Builder {

        /**
         * Decoding starts enabled, so build attaches a DataCrypto unless configDecodeResp(false)
         * is called.
         */
        public boolean decodeRespEnable = true;
        public boolean logReportEnable = false;
        public String appIdentity;
        public int logIntervalTime;
        public int logReportPercent;
        public String logReportHost;
        public String logReportApi;
        public boolean enableDebug;
        public ParamProvider paramProvider;
        public CrashReporter crashReporter;
        public DataCrypto dataCrypto;
        public List<String> cacheFilterParams;
        public List<Interceptor> commonInterceptors;
        public int debugBucketID = -1;

        /**
         * 配置应用标识
         *
         * @param identity 应用的唯一标识
         */
        public Builder(String identity) {
            appIdentity = identity;
        }

        /**
         * 是否解密响应，默认开启
         *
         * @param decryptData 是否解密
         * @return
         */
        public Builder configDecodeResp(boolean decryptData) {
            // Only the flag changes here; a decoder set earlier by configDecoder is kept and still
            // copied by build. Calling this with false after configDecoder turns decoding back off
            // while the decoder stays attached.
            decodeRespEnable = decryptData;
            return this;
        }

        /**
         * 传入非空时开启解密并使用该解密器；传null则不改变配置
         * 开启解密但未配置解密器时，build时使用默认的全局解密器
         *
         * @param decoder 解密器
         * @return
         */
        public Builder configDecoder(DataCrypto decoder) {
            if (decoder == null) {
                return this;
            }
            decodeRespEnable = true;
            this.dataCrypto = decoder;
            return this;
        }

        /**
         * 配置日志上报
         *
         * @param intervalTime  日志时间间隔,单位秒
         * @param percent       日志上报百分比
         * @param hostUrl       日志上报url
         * @param logReportPath 日志上报接口
         * @return
         */
        public Builder configLogReport(int intervalTime,
                                       int percent,
                                       String hostUrl, String logReportPath) {
            // TextUtils.isEmpty treats null and "" alike. A missing host or path therefore throws
            // before any field changes, and log reporting stays disabled.
            if (TextUtils.isEmpty(hostUrl) || TextUtils.isEmpty(logReportPath)) {
                throw new NullPointerException("The logReportHost or logReportApi can't be null!");
            }
            // This is the only place log reporting is switched on, and no Builder method switches
            // it off again.
            logReportEnable = true;
            logIntervalTime = intervalTime;
            logReportPercent = percent;
            logReportHost = hostUrl;
            logReportApi = logReportPath;
            return this;
        }

        public Builder configCrashReporter(CrashReporter crashReporter) {
            this.crashReporter = crashReporter;
            return this;
        }

        /**
         * 配置公共参数提供者，必填
         *
         * @param paramProvider 公共参数提供者
         * @return
         */
        public Builder configParamProvider(ParamProvider paramProvider) {
            this.paramProvider = paramProvider;
            return this;
        }


        public Builder configCacheFilterParams(List<String> cacheFilterParams) {
            this.cacheFilterParams = cacheFilterParams;
            return this;
        }

        public Builder enableDebug(boolean enable) {
            enableDebug = enable;
            return this;
        }

        public Builder customInterceptors(List<Interceptor> list) {
            this.commonInterceptors = list;
            return this;
        }

        public Builder debugBucketID(int id) {
            this.debugBucketID = id;
            return this;
        }

        public AppNetConfig build() {
            // ParamProvider is the one required setting. Without it build throws before any config
            // object exists.
            if (paramProvider == null) {
                throw new IllegalArgumentException("ParamProvider is null");
            }
            // Primitive and String values are copied. The provider, reporter, crypto and both
            // lists are shared by reference with the Builder.
            AppNetConfig config = new AppNetConfig();
            config.appIdentity = appIdentity;
            config.decodeRespEnable = decodeRespEnable;
            config.logReportEnable = logReportEnable;
            config.logIntervalTime = logIntervalTime;
            config.logReportPercent = logReportPercent;
            config.logReportHost = logReportHost;
            config.logReportApi = logReportApi;

            config.paramProvider = paramProvider;
            config.crashReporter = crashReporter;
            config.dataCrypto = dataCrypto;
            config.cacheFilterParams = cacheFilterParams;
            config.commonInterceptors = commonInterceptors;
            config.enableDebug = enableDebug;
            //配置加解密
            if (config.decodeRespEnable) {
                if (config.dataCrypto == null) {
                    config.dataCrypto = Logger2.getDataCrypto();
                }
            }
            config.debugBucketID = debugBucketID;

            return config;
        }
    }
}
