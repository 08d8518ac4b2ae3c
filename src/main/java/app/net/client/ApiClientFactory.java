/*
 * Builds a Retrofit service whose OkHttp client carries a fixed chain of interceptors, a custom
 * TLS socket factory and hostname verifier, 60-second timeouts and a shared event listener
 * factory. Callers set baseUrl, gzipEnabled and the two lists before calling create, which reads
 * them along with the NetworkManager config. Each call to create builds a new OkHttpClient and
 * Retrofit instance. Responses pass back through the chain in reverse order, so the gzip
 * interceptor decodes a body before the decrypt interceptor reads it.
 */
package app.net.client;

import com.google.gson.Gson;
import com.elvino.transfer.feature.network.utils.NemoHostnameVerifier;
import com.elvino.transfer.feature.network.utils.TLSSocketFactory;

import app.session.contract.DataCrypto;
import app.network.NetworkManager;
import app.network.http.OkHttpEventListener;
import app.net.interceptor.CrashReportInterceptor;
import app.net.interceptor.DataDecryptInterceptor;
import app.net.interceptor.GzipResponseInterceptor;
import app.network.http.interceptor.CommonInterceptor;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClientFactory {

    /**
     * Must end in "/" or create throws.
     */
    public String baseUrl;

    public boolean gzipEnabled;

    public List<Interceptor> interceptors;

    public List<CallAdapter.Factory> callAdapterFactories;

    public ApiClientFactory(String url) {
        this.baseUrl = url;
        this.gzipEnabled = true;
        this.interceptors = new ArrayList<Interceptor>();
        this.callAdapterFactories=new ArrayList<CallAdapter.Factory>();
    }

    public <T> T create(final Class<T> service) {
        // OkHttp runs application interceptors in the order they are added, so
        // CrashReportInterceptor is outermost and sees exceptions from every interceptor after it.
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        //按顺序添加各个拦截器
        okBuilder.addInterceptor(new CrashReportInterceptor());
        for (Interceptor itc : interceptors) {
            okBuilder.addInterceptor(itc);
        }
        if(NetworkManager.getConfig().getCommonInterceptors()!=null){
            for (Interceptor itc : NetworkManager.getConfig().getCommonInterceptors()) {
                okBuilder.addInterceptor(itc);
            }
        }
        okBuilder.addInterceptor(new CommonInterceptor());

        // The decrypt interceptor is added only when the config supplies a DataCrypto.
        DataCrypto dataCrypto = NetworkManager.getConfig().getDataCrypto();
        if (dataCrypto != null) {
            okBuilder.addInterceptor(new DataDecryptInterceptor(dataCrypto,
                    OkHttpEventListener.getInstance()));
        }

        if (gzipEnabled) {
            okBuilder.addInterceptor(new GzipResponseInterceptor());
        }

        // If the TLS factory cannot be built, the error is printed and the builder keeps its
        // default SSL socket factory.
        try {
            TLSSocketFactory factory = new TLSSocketFactory();
            okBuilder.sslSocketFactory(factory, factory.trustManager);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        okBuilder.hostnameVerifier(new NemoHostnameVerifier());

        //超时设置
        okBuilder.connectTimeout(60l, TimeUnit.SECONDS);

        okBuilder.readTimeout(60l, TimeUnit.SECONDS);

        okBuilder.writeTimeout(60l, TimeUnit.SECONDS);

        okhttp3.EventListener.Factory eventfactory=OkHttpEventListener.getInstance().listenerFactory;
        okBuilder.eventListenerFactory(eventfactory);

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        for (CallAdapter.Factory factory : this.callAdapterFactories) {
            // A null entry in callAdapterFactories fails here with "factory == null".
            retrofitBuilder.addCallAdapterFactory(Objects.requireNonNull(factory, "factory == null"));
        }
        Gson gson = new Gson();
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));

        //baseUrl check
        Objects.requireNonNull(baseUrl, "baseUrl == null");
        HttpUrl httpUrl = HttpUrl.get(baseUrl);
        List<String> pathSegments = httpUrl.pathSegments();
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + httpUrl);
        }

        // Retrofit checks that the service is an interface without type parameters, and loads its
        // methods on first use.
        return retrofitBuilder.baseUrl(httpUrl).client(okBuilder.build()).build().create(service);
    }
}
