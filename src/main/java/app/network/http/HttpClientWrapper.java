package app.network.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Iterator;

import w.d0;

import app.log.file.LogHelper;

/**
 * http请求OkhttpClient包装类，用于归类及标识OkhttpClient.
 */
public class HttpClientWrapper {

    public d0 client;

    /**
     * 主线程Handler
     */
    public Handler mainHandler;

    public HttpClientWrapper(d0 client) {
        this.client = client;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 从缓存中移除URL包含该请求URL的条目
     */
    public synchronized void cancelRequest(BaseRequest req) {
        try {

            Iterator<String> iterator = new w.i(client.j);
            String url = req.url;
            while (iterator.hasNext()) {
                String cachedUrl = iterator.next();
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
