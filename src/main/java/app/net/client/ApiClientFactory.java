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
import app.network.http.interceptor.HeaderInterceptor;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import w.Call;
import w.EventListener;
import w.HttpUrl;
import w.Interceptor;
import w.OkHttpClient;

import z.BuiltInConverters;
import z.CallAdapter;
import z.CompletableFutureCallAdapterFactory;
import z.Converter;
import z.DefaultCallAdapterFactory;
import z.OptionalConverterFactory;
import z.Platform;
import z.Retrofit;
import z.j0.a.GsonConverterFactory;

public class ApiClientFactory {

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

    /**
     * Each call builds a new OkHttpClient and Retrofit. Nothing is cached between services.
     */
    public <T> T create(final Class<T> service) {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        //按顺序添加各个拦截器
        okBuilder.addInterceptor(new CrashReportInterceptor());
        for (Interceptor itc : interceptors) {
            okBuilder.addInterceptor(itc);
        }
        // Global interceptors run after this factory's own interceptors.
        if(NetworkManager.getConfig().getCommonInterceptors()!=null){
            for (Interceptor itc : NetworkManager.getConfig().getCommonInterceptors()) {
                okBuilder.addInterceptor(itc);
            }
        }
        okBuilder.addInterceptor(new HeaderInterceptor());

        DataCrypto dataCrypto = NetworkManager.getConfig().getDataCrypto();
        if (dataCrypto != null) {
            okBuilder.addInterceptor(new DataDecryptInterceptor(dataCrypto,
                    OkHttpEventListener.getInstance()));
        }

        // Added after the decrypt interceptor, so on the way back it decompresses the body before
        // decryption reads it. Swapping the order would hand gzip bytes to the JSON parser.
        if (gzipEnabled) {
            okBuilder.addInterceptor(new GzipResponseInterceptor());
        }

        try {
            // If the TLS factory cannot be created, the error is only printed and the builder
            // keeps its default socket factory.
            okBuilder.sslSocketFactory(new TLSSocketFactory());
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

        EventListener.Factory eventfactory=OkHttpEventListener.getInstance().listenerFactory;
        okBuilder.eventListenerFactory(eventfactory);

        Platform platform = Platform.PLATFORM;
        //create factory
        //adapter
        ArrayList<CallAdapter.Factory> callAdapterFactories = new ArrayList<>();
        // A null factory fails immediately with "factory == null".
        for (CallAdapter.Factory factory : this.callAdapterFactories) {
            callAdapterFactories.add(Objects.requireNonNull(factory, "factory == null"));
        }
        //converter
        ArrayList<Converter.Factory> converterFactories = new ArrayList<>();
        Gson gson = new Gson();
        converterFactories.add(Objects.requireNonNull(new GsonConverterFactory(gson), "factory == null"));

        //create retrofit
        //baseUrl check
        Objects.requireNonNull(baseUrl, "baseUrl == null");
        HttpUrl httpUrl = HttpUrl.get(baseUrl);
        Objects.requireNonNull(httpUrl, "baseUrl == null");
        List<String> pathSegments = httpUrl.pathSegments;
        // The last path segment must be empty. For example, "/api/" gives ["api", ""] and passes,
        // while "/api" gives ["api"] and is rejected.
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + httpUrl);
        }

        Call.Factory callFactory = Objects.requireNonNull(okBuilder.build(), "client == null");
        callFactory = Objects.requireNonNull(callFactory, "factory == null");
        if (callFactory == null) {
            callFactory = new OkHttpClient();
        }


        // Make a defensive copy of the adapters and add the default Call adapter.
        Executor callbackExecutor = platform.defaultCallbackExecutor();
        List<CallAdapter.Factory> adapterFactories = new ArrayList<>(callAdapterFactories);
        // Add the default call adapter factories.
        DefaultCallAdapterFactory executorFactory = new DefaultCallAdapterFactory(callbackExecutor);
        // Caller adapters are tried first. With Java 8 types, the CompletableFuture adapter
        // precedes the default one.
        adapterFactories.addAll(platform.hasJava8Types ? Arrays.asList(CompletableFutureCallAdapterFactory.INSTANCE, executorFactory) : //
                Collections.singletonList(executorFactory));

        // Make a defensive copy of the converters.
        List<Converter.Factory> converterFactoriesCopy = new ArrayList<>(converterFactories.size() + 1 + (platform.hasJava8Types ? 1 : 0));

        // Add the built-in converter factory first.
        converterFactoriesCopy.add(new BuiltInConverters());
        converterFactoriesCopy.addAll(converterFactories);
        converterFactoriesCopy.addAll(platform.hasJava8Types ? Collections.singletonList(OptionalConverterFactory.INSTANCE) : Collections.emptyList());

        // The last argument is validateEagerly. It is false, so service methods are loaded on
        // first use rather than here.
        Retrofit retrofit = new Retrofit(callFactory, httpUrl, Collections.unmodifiableList(converterFactoriesCopy), Collections.unmodifiableList(adapterFactories), callbackExecutor, false);

        // retrofit.create
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }

        // Walks the service and every superinterface, rejecting any generic interface in the
        // hierarchy.
        Deque<Class<?>> check = new ArrayDeque<>(1);
        check.add(service);
        while (!check.isEmpty()) {
            Class<?> candidate = check.removeFirst();
            if (candidate.getTypeParameters().length != 0) {
                StringBuilder message = new StringBuilder("Type parameters are unsupported on ").append(candidate.getName());
                if (candidate != service) {
                    message.append(" which is an interface of ").append(service.getName());
                }
                throw new IllegalArgumentException(message.toString());
            }
            Collections.addAll(check, candidate.getInterfaces());
        }

        if (retrofit.validateEagerly) {
            for (Method method : service.getDeclaredMethods()) {
                // Default methods on Java 8 platforms and static methods are never loaded as
                // service methods.
                if (!(platform.hasJava8Types && method.isDefault()) && !Modifier.isStatic(method.getModifiers())) {
                    retrofit.loadServiceMethod(method);
                }
            }
        }

        T obj = (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new z.d0(retrofit, service));
        return obj;
    }
}
