/*
 * Pairs an OkHttp client with a main-thread Handler, and can evict disk-cache entries that belong
 * to a request.
 */
package app.network.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.OkHttpClient;

import app.log.file.LogHelper;

/**
 * http请求OkhttpClient包装类，用于归类及标识OkhttpClient.
 */
public class HttpClientWrapper {

    public OkHttpClient client;

    /**
     * 主线程Handler
     */
    public Handler handler;

    public HttpClientWrapper(OkHttpClient client) {
        this.client = client;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 从缓存中移除URL包含该请求URL的条目
     */
    public synchronized void cancelRequest(BaseRequest req) {
        // 无缓存目录时client没有缓存，无条目可移除
        if (client.cache() == null) {
            return;
        }
        try {

            Iterator<String> iterator = client.cache().urls();
            String url = req.url;
            while (iterator.hasNext()) {
                String cachedUrl = iterator.next();
                // Matching is by substring, so a request URL of /api/user removes every cached URL
                // that contains it, such as one ending in /api/user?id=1. Removal goes through the
                // cache's own URL iterator.
                if (TextUtils.isEmpty(cachedUrl) || !cachedUrl.contains(url)) {
                    continue;
                }

                LogHelper.logVerbose("http_log_tag", new Object[]{"" + cachedUrl});
                iterator.remove();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
