package app.network.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import w.y_2;

/**
 * 网络请求基类
 *
 * @param <T> the type parameter 【request请求返回泛型】
 */
public abstract class BaseRequest<T> implements w.l, ResponseParser<T> {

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

    public y_2 buildHeaders() {
        if (mHeaders == null || mHeaders.isEmpty()) {
            return null;
        }
        y_2.a sb = new y_2.a();
        synchronized (mHeaders) {
            Iterator<String> i = mHeaders.keySet().iterator();
            for (; i.hasNext();) {
                String key = i.next();
                sb.a(key, mHeaders.get(key));
            }
        }
        return new y_2(sb);
    }

    /**
     * 取消请求
     */
    public void cancel() {
        HttpClientWrapper client = this.mHttpClientWrapper;
        for (w.k call : client.client.a_5.c()) {
            if (equals(Object.class.cast(call.d().e_4.get(Object.class)))) {
                call.cancel();
            }
        }
        for (w.k call : client.client.a_5.d()) {
            if (equals(Object.class.cast(call.d().e_4.get(Object.class)))) {
                call.cancel();
            }
        }
    }

    public String getUrl() {
        return url;
    }

}
