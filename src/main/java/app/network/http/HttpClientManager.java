/*
 * Builds and keeps the shared OkHttp client used for HTTP requests. getClient creates one lazily
 * through createClient, and replaces it when its disk cache is closed or checking the cache
 * throws. createClient assembles a cache under the app cache directory, fixed timeouts, an
 * in-memory per-host cookie jar and a chain of interceptors. configureClient adds TLS and the
 * configured interceptors only when RequestParams holds a ConfigProvider.
 */
package app.network.http;

import com.elvino.transfer.feature.network.utils.NemoHostnameVerifier;
import com.elvino.transfer.feature.network.utils.TLSSocketFactory;

import app.network.NetworkManager;
import app.network.http.interceptor.CommonInterceptor;
import app.net.interceptor.CrashReportInterceptor;
import app.net.interceptor.GzipRequestInterceptor;
import app.net.interceptor.TimingInterceptor;

import app.common.CommonEnv;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Http网络请求Client管理器。
 */
public class HttpClientManager {

    public static HttpClientManager instance;

    public static HttpClientManager getInstance() {

        // The unlocked check skips the lock once the instance exists, and the second check inside
        // the lock keeps two racing threads from each building one.
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager();
                }
            }
        }

        return instance;
    }

    public HttpClientWrapper httpClient;

    public synchronized HttpClientWrapper createClient(BodyRequest.RequestParams params) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        String cache_dir = RequestParams.getCacheDir();
        if (cache_dir != null) {
            File cache = new File(cache_dir, "httpCache");
            // The cache size is 1024 * 1024 * 20 = 20,971,520 bytes, about 20 MiB, in a folder
            // named httpCache.
            okhttp3.Cache okCache = new okhttp3.Cache(cache, 1024 * 1024 * 20);
            builder.cache(okCache);
        }
        // 超时设置
        builder.connectTimeout(12, TimeUnit.SECONDS);
        builder.writeTimeout(12, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);

        // cookie enabled
        builder.cookieJar(new CookieJar() {
            // Cookies live only in memory and are keyed by host, so they are lost with the client
            // and shared by every path on a host.
            public final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // a cookie replaces the stored one of the same name and path; the others stay
                List<Cookie> kept = new ArrayList<>(cookies);
                // Example: the host holds a for path / and b for path /. A response that sets a
                // for / stores the new a plus the old b, because only b has no match on both name
                // and path.
                for (Cookie old : loadForRequest(url)) {
                    boolean replaced = false;
                    for (Cookie cookie : cookies) {
                        replaced |= cookie.name().equals(old.name()) && cookie.path().equals(old.path());
                    }
                    if (!replaced) {
                        kept.add(old);
                    }
                }
                cookieStore.put(url.host(), kept);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> list = cookieStore.get(url.host());
                return list == null ? new ArrayList<>() : list;
            }
        });
        
        //注册耗时拦截器
        if(RequestParams.reporter != null || CommonEnv.getDebug())
            builder.addInterceptor(new TimingInterceptor(RequestParams.reporter));

        configureClient(builder);

        builder.addInterceptor(new CommonInterceptor());

        // getClient passes null params, so the shared client never gets the gzip interceptor.
        if (params != null && params.useCache) {
            builder.addInterceptor(new GzipRequestInterceptor());
        }

        builder.addInterceptor(new CrashReportInterceptor());

        OkHttpClient client = builder.build();

        HttpClientWrapper clientWrapper = new HttpClientWrapper(client);

        return clientWrapper;
    }

    public synchronized HttpClientWrapper getClient() {

        if (httpClient == null) {
            httpClient = createClient(null);
        } else {
            try {
                // 如果缓存关闭rebuild
                okhttp3.Cache cache = httpClient.client.cache();
                // A closed cache, or any exception while checking it, drops the client. The
                // recursive call then sees null and builds a fresh one without checking again, so
                // the recursion stops after one level.
                if (cache != null && cache.isClosed()) {
                    httpClient = null;
                    return getClient();
                }

            } catch (Exception e) {
                httpClient = null;
                return getClient();
            }
        }

        return httpClient;
    }

    // 配置TLS及公共拦截器
    public void configureClient(OkHttpClient.Builder builder) {
        ConfigProvider configProvider = RequestParams.configProvider;
        // Without a ConfigProvider, the builder keeps OkHttp's default TLS setup and gets none of
        // the configured common interceptors.
        if (configProvider == null) {
            return;
        }
                if (builder == null) {
            return;
        }
        try {
            TLSSocketFactory factory = new TLSSocketFactory();
            builder.sslSocketFactory(factory, factory.trustManager);
            builder.hostnameVerifier(new NemoHostnameVerifier());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (NetworkManager.getConfig().getCommonInterceptors() != null) {
            for (Interceptor interceptor : NetworkManager.getConfig().getCommonInterceptors()) {
                builder.addInterceptor(interceptor);
            }
        }
    }
}
