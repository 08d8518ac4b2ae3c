package app.network.http;

import com.elvino.transfer.feature.network.utils.NemoHostnameVerifier;
import com.elvino.transfer.feature.network.utils.TLSSocketFactory;

import app.network.NetworkManager;
import app.network.NetworkManager.ConfigHolder;
import app.network.http.interceptor.CommonInterceptor;
import app.net.interceptor.CrashReportInterceptor;
import app.net.interceptor.GzipRequestInterceptor;
import app.net.interceptor.TimingInterceptor;

import base.CommonEnv;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import w.a0_2;
import w.d0;
import w.q_2;
import w.r_2;
import w.z_2;

/**
 * Http网络请求Client管理器。
 */
public class HttpClientManager {

    public static HttpClientManager instance;

    public static HttpClientManager getInstance() {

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

    public synchronized HttpClientWrapper createClient(NetworkManager.ClientOptions params) {
        d0.b builder = new d0.b();
        String cache_dir = RequestParams.getCacheDir();
        if (cache_dir != null) {
            File cache = new File(cache_dir, "httpCache");
            w.h okCache = new w.h(cache, 1024 * 1024 * 20);
            builder.j = okCache;
            builder.k = null;
        }
        // 超时设置
        builder.a(12, TimeUnit.SECONDS);
        builder.c(12, TimeUnit.SECONDS);
        builder.b(30, TimeUnit.SECONDS);

        // cookie enabled
        builder.i = new r_2() {
            public final HashMap<String, List<q_2>> cookieStore = new HashMap<>();

            @Override
            public void a(z_2 url, List<q_2> cookies) {
                cookieStore.put(url.d, cookies);
            }

            @Override
            public List<q_2> a(z_2 url) {
                List<q_2> list = cookieStore.get(url.d);
                return list == null ? new ArrayList<>() : list;
            }
        };
        
        //注册耗时拦截器
        if(RequestParams.reporter != null || CommonEnv.debug)
            builder.a(new TimingInterceptor(RequestParams.reporter));

        configureClient(builder);

        builder.a(new CommonInterceptor());

        if (params != null && params.useCache) {
            builder.a(new GzipRequestInterceptor());
        }

        builder.a(new CrashReportInterceptor());

        d0 client = new d0(builder);

        HttpClientWrapper clientWrapper = new HttpClientWrapper(client);

        return clientWrapper;
    }

    public synchronized HttpClientWrapper getClient() {

        if (httpClient == null) {
            httpClient = createClient(null);
        } else {
            try {
                // 如果缓存关闭rebuild
                w.h cache = httpClient.client.j;
                if (cache.b.c()) {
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
    public void configureClient(d0.b builder) {
        ConfigProvider configProvider = RequestParams.configProvider;
        if (configProvider == null) {
            return;
        }
        ConfigHolder holder = (ConfigHolder) configProvider;
        if (builder == null) {
            return;
        }
        try {
            builder.a(new TLSSocketFactory());
            builder.o = new NemoHostnameVerifier();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (holder.config.getCommonInterceptors() != null) {
            for (a0_2 interceptor : holder.config.getCommonInterceptors()) {
                builder.a(interceptor);
            }
        }
    }
}
