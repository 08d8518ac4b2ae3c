/*
 * Holds the method, URL, header map and parameter map of one HTTP request, and serves as both the
 * OkHttp Callback and the response parser that subclasses complete. The constructor makes the
 * request its own tag. cancel then walks the dispatcher of the wrapped client and cancels each
 * queued or running call whose Object tag equals this request.
 */
package app.network.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;

/**
 * 网络请求基类
 *
 * @param <T> the type parameter 【request请求返回泛型】
 */
public abstract class BaseRequest<T> implements Callback, ResponseParser<T> {

    /**
     * 请求URL
     */
    public String url;

    /**
     * 请求的方法
     */
    public int method;

    /*
     * 标签
     */
    public BaseRequest tag;

    public HttpClientWrapper mHttpClientWrapper;

    public BaseRequest(int method, String url, HttpClientWrapper client) {
        this.method = method;
        this.url = url;
        this.tag = this;
        this.mHeaders = new HashMap<>();
        this.mParams = new HashMap<>();
        this.mHttpClientWrapper = client;
    }

    /**
     * 添加请求头
     */
    public Map<String, String> mHeaders;

    /**
     * 添加参数
     */
    public Map<String, String> mParams;

    /**
     * Returns null rather than an empty Headers when the map is null or empty. The copy is made
     * while holding the map's lock, so writers that lock the same map cannot change it
     * mid-iteration.
     */
    public Headers buildHeaders() {
        if (mHeaders == null || mHeaders.isEmpty()) {
            return null;
        }
        Headers.Builder sb = new Headers.Builder();
        synchronized (mHeaders) {
            Iterator<String> i = mHeaders.keySet().iterator();
            for (; i.hasNext();) {
                String key = i.next();
                sb.add(key, mHeaders.get(key));
            }
        }
        return sb.build();
    }

    /**
     * 取消请求
     */
    public void cancel() {
        HttpClientWrapper client = this.mHttpClientWrapper;
        for (Call call : client.client.dispatcher().queuedCalls()) {
            if (equals(call.request().tag(Object.class))) {
                call.cancel();
            }
        }
        for (Call call : client.client.dispatcher().runningCalls()) {
            if (equals(call.request().tag(Object.class))) {
                call.cancel();
            }
        }
    }

    public String getUrl() {
        return url;
    }

}
