/*
 * Configures a request from a RequestParams bundle and prepares its optional string body. The
 * constructor turns the cache settings into an OkHttp CacheControl and packs the params into
 * allParams. It then builds the URL from those params and the method, and merges default headers
 * followed by the caller's headers. getBody lazily encodes mStrBody, gzipping it when mPostNeedZip
 * is set and passing it through encrypt when mNeedEncrypt is set, and keeps the result for later
 * calls.
 */
package app.network.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import util.text.StringFormatter;
import okhttp3.CacheControl;

public abstract class BodyRequest<T> extends NetworkRequest<T> {
    public boolean mNeedEncrypt;
    public boolean mPostNeedZip = false;
    public String mSuffixUrl = null;
    public String mStrBody;
    public byte[] mBodyData = null;

    /**
     * Bundle read only by the BodyRequest constructor. cacheConfig must be non-null because its
     * fields are read unconditionally. headers may be null because addHeaders ignores null maps.
     */
    public static class RequestParams<T> {
        /**
         * Method code: 2 is sent by callResponse as a form POST, and any other value gets a URL
         * built by buildSignedUrl.
         */
        public int method = 1;
        public boolean useCache;
        public Map<String, String> params;
        public ResponseListener<T> listener;
        public boolean needEncrypt;
        public boolean encodeParams;
        public RequestOptions cacheConfig;
        public String path = "";
        public boolean clearCache = false;
        public String baseUrl = "";
        public Map<String, String> headers;
        /**
         * Resolved when the bundle is created, so each bundle defaults to the manager's current
         * client.
         */
        public HttpClientWrapper httpClient = HttpClientManager.getInstance().getClient();
    }

    public BodyRequest(RequestParams<T> requestParams) {
        super(requestParams.method, "", requestParams.httpClient, requestParams.listener);
        RequestOptions cacheConfig = requestParams.cacheConfig;
        CacheControl.Builder builder = new CacheControl.Builder();
        if (cacheConfig.noCache) {
            builder.noCache();
        }
        // -1 leaves the directive unset
        int maxAge = cacheConfig.maxAge;
        // maxAge 3600 yields max-age=3600 seconds, and -1 omits the directive. Any other negative
        // value, such as -5, throws IllegalArgumentException.
        if (maxAge != -1) {
            if (maxAge < 0) {
                throw new IllegalArgumentException(StringFormatter.concat("maxAge < 0: ", maxAge));
            }
            long seconds = TimeUnit.SECONDS.toSeconds(maxAge);
            builder.maxAge(seconds > 2147483647L ? Integer.MAX_VALUE : (int) seconds, TimeUnit.SECONDS);
        }
        int maxStale = cacheConfig.maxStale;
        // -1 omits max-stale; any other value is passed to the builder as seconds.
        if (maxStale != -1) {
            builder.maxStale(maxStale, TimeUnit.SECONDS);
        }
        int minFresh = cacheConfig.minFresh;
        // Same rule as maxAge: -1 omits min-fresh and other negatives throw.
        if (minFresh != -1) {
            if (minFresh < 0) {
                throw new IllegalArgumentException(StringFormatter.concat("minFresh < 0: ", minFresh));
            }
            long seconds = TimeUnit.SECONDS.toSeconds(minFresh);
            builder.minFresh(seconds <= 2147483647L ? (int) seconds : Integer.MAX_VALUE, TimeUnit.SECONDS);
        }
        mCache = builder.build();
        mClearCache = requestParams.clearCache;
        // forceRefresh becomes mNeedUpdateData, which makes every cached delivery be followed by a
        // network call.
        mNeedUpdateData = requestParams.cacheConfig.forceRefresh;
        // allParams must be filled before buildRequestUrl, because the signed URL is built over
        // it; method was already set by the super constructor.
        allParams = app.network.http.RequestParams.packParams(requestParams.params, requestParams.encodeParams);
        mNeedEncrypt = requestParams.needEncrypt;
        url = buildRequestUrl(requestParams);
        // Defaults go in first, so caller headers with the same name overwrite them through
        // putAll.
        addHeaders(app.network.http.RequestParams.defaultHeaders());
        addHeaders(requestParams.headers);
    }

    public String buildRequestUrl(RequestParams<T> requestParams) {
        // Method 2 carries its params in a form body, so only the base URL and path are joined.
        if (2 == method) {
            return app.network.http.RequestParams.joinUrl(requestParams.baseUrl, requestParams.path);
        }
        return app.network.http.RequestParams.buildSignedUrl(requestParams.baseUrl, requestParams.path, allParams);
    }

    /**
     * body is encoded with the platform default charset. A null body always yields null, and so does
     * a compression failure; encryption is skipped whenever the bytes are null.
     */
    public byte[] genPostBodyDataByStr(String body, boolean needZip, boolean needEncrypt) {
        byte[] bytes = body != null ? body.getBytes() : null;
        if (needZip) {
            if (body != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
                    gZIPOutputStream.write(bytes);
                    // close finishes the gzip stream and writes its trailer, so the buffer holds
                    // complete data only after this call.
                    gZIPOutputStream.close();
                    bytes = byteArrayOutputStream.toByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                    bytes = null;
                }
            } else {
                bytes = null;
            }
        }
        return (!needEncrypt || bytes == null) ? bytes : encrypt(bytes);
    }

    /**
     * Memoizes the encoded body. Once it is set, later changes to mStrBody or the flags are not
     * reflected, while a null result is recomputed on every call.
     */
    public byte[] getBody() {
        if (mBodyData != null) {
            return mBodyData;
        }
        this.mBodyData = genPostBodyDataByStr(mStrBody, mPostNeedZip, mNeedEncrypt);
        return this.mBodyData;
    }

    public int getMethod() {
        return this.method;
    }

    public String getSuffixUrl() {
        return this.mSuffixUrl;
    }

    public boolean isPostNeedZip() {
        return this.mPostNeedZip;
    }

    /**
     * Returns its input by default. genPostBodyDataByStr calls it only with non-null bytes, so
     * overrides need not handle null.
     */
    public byte[] encrypt(byte[] bytes) {
        return bytes;
    }
}
