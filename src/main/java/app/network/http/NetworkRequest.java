/*
 * Runs one HTTP exchange through OkHttp, with an optional app-level response cache in front of it.
 * sendRequest either goes straight to callResponse, or derives cacheKey from the URL and params
 * and serves a fresh CacheManager entry instead, optionally refreshing afterwards. callResponse
 * builds the OkHttp request and enqueues this object, whose onResponse and onFailure decode, parse
 * and possibly cache the body. Every listener call is posted to the client wrapper's handler,
 * which rechecks mResponseListener before calling it. When the exchange fails,
 * interceptRequestFailure may deliver the cached body as a success instead.
 */
package app.network.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import util.text.StringFormatter;
import app.common.util.FileHelper;
import app.log.file.DefaultLogger;
import app.log.file.LogHelper;
import app.network.http.cache.CacheEntry;
import app.network.http.cache.CacheManager;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

public abstract class NetworkRequest<T> extends BaseRequest<T> {

    /**
     * Set just before enqueue, and cleared in onResponse's finally block or when building the
     * request throws.
     */
    public boolean isRunning;

    /**
     * Set only by sendRequest when the app cache is in use. parseNetworkResponse and
     * interceptRequestFailure skip the cache while it is empty.
     */
    public String cacheKey;

    public static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/html; charset=utf-8");
    /**
     * When set, sendRequest cancels requests with this tag on the client and drops the cache entry
     * before its lookup.
     */
    public boolean mClearCache;
    public Request mRequest;
    public ResponseListener<T> mResponseListener;
    public CacheControl mCache;
    /**
     * When true, each cached delivery through onResponseCache is followed by callResponse.
     */
    public boolean mNeedUpdateData;
    public Map<String, String> allParams;
    public final Gson mGson = new Gson();
    public final JsonParser mJsonParser = new JsonParser();
    public RequestParams mHttpUtil = new RequestParams();

    /**
     * Callbacks always run via the handler. isCache is true for app cache hits and for OkHttp
     * responses that came from OkHttp's own cache.
     */
    public interface ResponseListener<T> {
        void onResponseSuccess(T data, Object tag, boolean isCache);

        void onResponseFailure(Exception exception, Object tag);
    }

    public NetworkRequest(int method, String url, ResponseListener<T> responseListener) {
        this(method, url, HttpClientManager.getInstance().getClient(), responseListener);
    }

    public NetworkRequest(int method, String url, HttpClientWrapper httpClientWrapper, ResponseListener<T> responseListener) {
        super(method, url, httpClientWrapper);
        this.mResponseListener = responseListener;
    }

    public void setCache(CacheControl cache) {
        this.mCache = cache;
    }

    public void addParams(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            this.mParams.putAll(map);
        }
    }

    /**
     * Locks mHeaders while merging; later maps overwrite keys with the same name.
     */
    public void addHeaders(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            synchronized (this.mHeaders) {
                this.mHeaders.putAll(map);
            }
        }
    }

    /**
     * Returns null for a missing body, an empty or undecodable gzip body, or an Error raised while
     * parsing. Other throwables propagate unchanged through sneakyThrow.
     */
    public T parseNetworkResponse(Response response) throws UnsupportedEncodingException {
        try {
            if (response == null || response.body() == null) {
                return null;
            }
            byte[] bytes;
            // Only an exact gzip Content-Encoding triggers manual inflation; any failure while
            // inflating sets bytes to null, and the method then returns null.
            if ("gzip".equals(response.header("Content-Encoding"))) {
                bytes = response.body().bytes();
                if (bytes == null || bytes.length == 0) {
                    return null;
                }
                ByteArrayOutputStream outputStream = null;
                GZIPInputStream gzipInputStream = null;
                ByteArrayInputStream inputStream = null;
                try {
                    outputStream = new ByteArrayOutputStream();
                    inputStream = new ByteArrayInputStream(bytes);
                    // only inflate when the body starts with the gzip magic number
                    if (((bytes[0] & 255) | ((bytes[1] & 255) << 8)) == 35615) {
                        gzipInputStream = new GZIPInputStream(inputStream);
                        byte[] buffer = new byte[256];
                        while (true) {
                            int read = gzipInputStream.read(buffer);
                            if (read < 0) {
                                break;
                            }
                            outputStream.write(buffer, 0, read);
                        }
                        bytes = outputStream.toByteArray();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bytes = null;
                } finally {
                    FileHelper.closeQuietly(outputStream);
                    FileHelper.closeQuietly(gzipInputStream);
                    FileHelper.closeQuietly(inputStream);
                }
                if (bytes == null) {
                    return null;
                }
            } else {
                bytes = response.body().bytes();
            }
            if (bytes != null) {
                try {
                    String str = new String(bytes, getResponseCharSet(response));
                    LogHelper.logVerbose("http_log_tag", new Object[]{str});
                    T parsed = parseResponse(response, str);
                    // The parsed body is stored only when mCache allows storing, parsing produced
                    // a value, cacheKey is set and the app cache is enabled, so a null parse is
                    // never cached.
                    if (!(this.mCache == null || this.mCache.noStore() || parsed == null || TextUtils.isEmpty(this.cacheKey) || !CacheManager.getInstance().isEnabled())) {
                        // The lifetime in ms prefers max-age. With max-age 300 the entry is stored
                        // for 300000 ms; with max-age 0 and max-stale 60 it is stored for 60000
                        // ms; with both 0 nothing is stored.
                        if (this.mCache.maxAgeSeconds() != 0) {
                            CacheManager.getInstance().put(this.cacheKey, str, this.mCache.maxAgeSeconds() * 1000);
                        } else if (this.mCache.maxStaleSeconds() != 0) {
                            CacheManager.getInstance().put(this.cacheKey, str, this.mCache.maxStaleSeconds() * 1000);
                        }
                    }
                    return parsed;
                } catch (Error error) {
                    error.printStackTrace();
                    return null;
                }
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Uses the charset parameter of Content-Type. If the header is empty, or parsing it or reading
     * a charset from it fails, UTF-8 is used.
     */
    public String getResponseCharSet(Response response) {
        Headers headers = response.headers();
        if (headers != null) {
            String contentType = headers.get("Content-Type");
            if (!TextUtils.isEmpty(contentType)) {
                try {
                    return MediaType.parse(contentType).charset().name();
                } catch (Exception ignored) {
                }
            }
        }
        return "UTF-8";
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // For an unsuccessful status, a cached copy that interceptRequestFailure can serve
            // replaces the failure callback.
            if (!response.isSuccessful()) {
                if (!interceptRequestFailure() && this.mResponseListener != null) {
                    this.mHttpClientWrapper.handler.post(new Runnable() {
                        public void run() {
                            // OkHttp answers with a 504 and this message when only-if-cached finds
                            // nothing in its cache. That case is reported as a NetworkException;
                            // any other status becomes a ResponseException carrying the headers,
                            // code and message.
                            if (response.code() != 504 || !"Unsatisfiable Request (only-if-cached)".equals(response.message())) {
                                // The listener is rechecked on the handler thread because the
                                // field may be cleared between post and run.
                                if (NetworkRequest.this.mResponseListener != null) {
                                    try {
                                        NetworkRequest.this.mResponseListener.onResponseFailure(new ResponseException(response.headers(), response.code(), response.message()), NetworkRequest.this.tag);
                                    } catch (Exception e) {
                                        ((DefaultLogger) LogHelper.logger).log(3, null, "http_log_tag", new Object[]{StringFormatter.builder("network response exception=").append(e.getMessage()).toString()});
                                    }
                                }
                            } else if (NetworkRequest.this.mResponseListener != null) {
                                try {
                                    NetworkRequest.this.mResponseListener.onResponseFailure(new NetworkException("Unexpected: No local cache"), NetworkRequest.this.tag);
                                } catch (Exception e) {
                                    ((DefaultLogger) LogHelper.logger).log(3, null, "http_log_tag", new Object[]{StringFormatter.builder("network response exception=").append(e.getMessage()).toString()});
                                }
                            }
                        }
                    });
                }
            } else {
                T result = parseNetworkResponse(response);
                // A null parse cancels requests with this tag on the client, yet the listener
                // below still receives a success with null data.
                if (result == null) {
                    this.mHttpClientWrapper.cancelRequest(this.tag);
                }
                if (this.mResponseListener != null) {
                    final T t = result;
                    this.mHttpClientWrapper.handler.post(new Runnable() {
                        public void run() {
                            if (NetworkRequest.this.mResponseListener != null) {
                                try {
                                    // isCache reflects OkHttp's own cache, not CacheManager.
                                    NetworkRequest.this.mResponseListener.onResponseSuccess(t, NetworkRequest.this.tag, response.cacheResponse() != null);
                                } catch (Exception e) {
                                    LogHelper.logVerbose("http_log_tag", new Object[]{StringFormatter.builder("network response exception=").append(e.getMessage()).toString()});
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Parse failures and other exceptions in this block reach the listener as
            // onResponseFailure, without the cache fallback used for bad statuses.
            LogHelper.logVerbose("http_log_tag", new Object[]{"network response exception=" + e.getMessage()});
            if (this.mResponseListener != null) {
                final Exception exc = e;
                this.mHttpClientWrapper.handler.post(new Runnable() {
                    public void run() {
                        if (NetworkRequest.this.mResponseListener != null) {
                            try {
                                NetworkRequest.this.mResponseListener.onResponseFailure(exc, NetworkRequest.this.tag);
                            } catch (Exception e) {
                                LogHelper.logVerbose("http_log_tag", new Object[]{StringFormatter.builder("network response exception=").append(e.getMessage()).toString()});
                            }
                        }
                    }
                });
            }
        } finally {
            // Runs on every path, so the running flag is cleared and the body is closed even when
            // parsing throws.
            this.isRunning = false;
            if (response != null) {
                response.body().close();
            }
        }
    }

    public boolean isRunning() {
        return this.isRunning;
    }


    /**
     * Builds the OkHttp call for url and enqueues it. This object then receives the result through
     * onResponse or onFailure on OkHttp's threads.
     */
    public void callResponse() {
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(this.url);
            builder.tag(Object.class, this.tag);
            // Only method 2 with params gets a form body. Otherwise the request stays a GET and
            // the params travel in the URL built earlier.
            if (2 == this.method && this.allParams != null) {
                // form-encode each parameter name and value
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> entry : this.allParams.entrySet()) {
                    // Entries with a null key or value are skipped rather than sent.
                    if (!(entry.getValue() == null || entry.getKey() == null)) {
                        String name = entry.getKey();
                        String value = String.valueOf(entry.getValue());
                        if (name == null) {
                            throw new NullPointerException("name == null");
                        }
                        if (value == null) {
                            throw new NullPointerException("value == null");
                        }
                        form.add(name, value);
                    }
                }
                builder.method("POST", form.build());
            }
            if (buildHeaders() != null) {
                builder.headers(buildHeaders());
            }
            // OkHttp's cache directives are applied only when CacheManager is off; when it is on,
            // sendRequest applies mCache itself.
            if (this.mCache != null && !CacheManager.getInstance().isEnabled()) {
                builder.cacheControl(this.mCache);
            }
            this.mRequest = builder.build();
            this.isRunning = true;
            this.mHttpClientWrapper.client.newCall(this.mRequest).enqueue(this);
        } catch (Exception e) {
            // A build failure is reported through onFailure with a null exception, so listeners
            // may receive null.
            this.isRunning = false;
            onFailure(null, null);
        }
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        // The listener check comes first, so the cache fallback is tried only when a listener
        // exists. When the fallback succeeds, the IOException is dropped.
        if (this.mResponseListener != null && !interceptRequestFailure()) {
            final IOException failure = iOException;
            this.mHttpClientWrapper.handler.post(new Runnable() {
                public void run() {
                    if (NetworkRequest.this.mResponseListener != null) {
                        try {
                            NetworkRequest.this.mResponseListener.onResponseFailure(failure, NetworkRequest.this.tag);
                        } catch (Exception e) {
                            LogHelper.logVerbose("http_log_tag", new Object[]{StringFormatter.builder("network onFailure exception=").append(e.getMessage()).toString()});
                        }
                    }
                }
            });
        }
    }

    /**
     * Serves the stored body as a success when the app cache is on, cacheKey is set, max-age is
     * positive and a non-empty entry exists. The entry's age is not checked here.
     */
    public boolean interceptRequestFailure() {
        if (!CacheManager.getInstance().isEnabled() || TextUtils.isEmpty(this.cacheKey) || this.mCache.maxAgeSeconds() <= 0) {
            return false;
        }
        CacheEntry cacheEntry = CacheManager.getInstance().store.get(this.cacheKey);
        if (cacheEntry == null || cacheEntry.data == null || cacheEntry.data.length == 0) {
            return false;
        }
        // mNeedUpdateData is cleared around the delivery so onResponseCache does not start another
        // network call from a failure path; it is then restored.
        boolean needUpdate = this.mNeedUpdateData;
        this.mNeedUpdateData = false;
        onResponseCache(this.cacheKey, new String(cacheEntry.data));
        this.mNeedUpdateData = needUpdate;
        return true;
    }

    public void sendRequest() {
        LogHelper.logVerbose("http_log_tag", new Object[]{StringFormatter.builder("getUrl==").append(this.url).toString()});
        // Cancels in-flight requests sharing this tag before the new attempt.
        if (this.mClearCache) {
            this.mHttpClientWrapper.cancelRequest(this.tag);
        }
        // When the app cache is disabled, mCache is null or no-cache is set, the request goes to
        // the network with no cache lookup.
        if (!CacheManager.getInstance().isEnabled() || this.mCache == null || this.mCache.noCache()) {
            callResponse();
            return;
        }
        String str = this.url;
        // The query string is dropped from the key; the params from allParams replace it below.
        if (this.url.indexOf("?") > 0) {
            str = this.url.substring(0, this.url.indexOf("?"));
        }
        // the cache key is the url path followed by the params that are not excluded from it
        CacheManager cacheManager = CacheManager.getInstance();
        if (this.allParams != null) {
            List<String> keys = new ArrayList<>();
            Set<String> keySet = this.allParams.keySet();
            if (keySet.size() > 0) {
                for (String key : keySet) {
                    if (!cacheManager.filterParams.contains(key)) {
                        keys.add(key);
                    }
                }
                String query;
                if (keys.size() == 0) {
                    query = "";
                } else {
                    StringBuilder builder = new StringBuilder();
                    for (String key : keys) {
                        builder.append(key);
                        builder.append("=");
                        builder.append(this.allParams.get(key));
                        builder.append("&");
                    }
                    builder.deleteCharAt(builder.length() - 1);
                    query = builder.toString();
                }
                str = StringFormatter.appendAll(StringFormatter.builder(str), File.separator, query);
            }
        }
        this.cacheKey = str;
        if (this.mClearCache) {
            CacheManager.getInstance().store.remove(this.cacheKey);
        }
        CacheEntry cacheEntry = CacheManager.getInstance().store.get(this.cacheKey);
        // Under only-if-cached, a fresh entry is delivered, and a stale one is removed and
        // delivered as a null success. With no entry, no callback is made. When mNeedUpdateData is
        // set, either delivery is followed by a network call.
        if (this.mCache.onlyIfCached()) {
            if (cacheEntry != null && cacheEntry.data != null && cacheEntry.data.length != 0) {
                // Freshness uses max-age only: an entry with timestamp T and max-age 60 stays
                // fresh until T + 60000 ms.
                if (!(cacheEntry.timestamp + this.mCache.maxAgeSeconds() * 1000 >= System.currentTimeMillis())) {
                    onResponseCache(this.cacheKey, null);
                } else {
                    onResponseCache(this.cacheKey, new String(cacheEntry.data));
                }
            }
        } else if (this.mCache.maxAgeSeconds() > 0 || this.mCache.maxStaleSeconds() > 0) {
            int i = this.mCache.maxAgeSeconds() > 0 ? this.mCache.maxAgeSeconds() : this.mCache.maxStaleSeconds();
            if (cacheEntry == null || cacheEntry.data == null || cacheEntry.data.length == 0 || cacheEntry.timestamp + ((long) i * 1000) < System.currentTimeMillis()) {
                callResponse();
            } else {
                onResponseCache(this.cacheKey, new String(cacheEntry.data));
            }
        }
    }

    public void setUrl(String str) {
        this.url = str;
    }

    /**
     * Parses the cached text without a Response, drops the entry when parsing yields null, and
     * posts the result as a cache success. Exceptions are posted as failures.
     */
    private void onResponseCache(String key, final String cachedBody) {
        try {
            T t;
            if (cachedBody != null) {
                t = parseResponse(null, cachedBody);
            } else {
                t = null;
            }
            if (t == null) {
                CacheManager.getInstance().store.remove(key);
            }
            if (this.mResponseListener != null) {
                final T cached = t;
                this.mHttpClientWrapper.handler.post(new Runnable() {
                    public void run() {
                        if (NetworkRequest.this.mResponseListener != null) {
                            try {
                                NetworkRequest.this.mResponseListener.onResponseSuccess(cached, NetworkRequest.this.tag, true);
                            } catch (Exception e) {
                                LogHelper.logVerbose("http_log_tag", new Object[]{StringFormatter.builder("cache response exception=").append(e.getMessage()).toString()});
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogHelper.logVerbose("http_log_tag", new Object[]{"cache response exception=" + e.getMessage()});
            if (this.mResponseListener != null) {
                final Exception exc = e;
                this.mHttpClientWrapper.handler.post(new Runnable() {
                    public void run() {
                        if (NetworkRequest.this.mResponseListener != null) {
                            try {
                                NetworkRequest.this.mResponseListener.onResponseFailure(exc, NetworkRequest.this.tag);
                            } catch (Exception e) {
                                LogHelper.logVerbose("http_log_tag", new Object[]{StringFormatter.builder("cache response exception=").append(e.getMessage()).toString()});
                            }
                        }
                    }
                });
            }
        } finally {
            // Runs after either outcome, so a forced refresh follows every cached delivery,
            // including failed ones.
            if (this.mNeedUpdateData) {
                callResponse();
            }
        }
    }

    public Request getRequest() {
        return this.mRequest;
    }

    public CacheControl getCache() {
        return this.mCache;
    }

    // rethrows checked exceptions from the response body without declaring them
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

}
