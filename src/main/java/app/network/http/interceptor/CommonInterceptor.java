package app.network.http.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Interceptor on every client of HttpClientManager. It applies the host setting: the system
 * property "elvino.hosts" holds "from=to" pairs separated by ',' (for example
 * "https://api.appserver.example=http://127.0.0.1:8080"); a request whose scheme and host match a
 * "from" goes to the "to" base instead, keeping its path and query. Without the property,
 * requests go where the app sends them.
 */
public class CommonInterceptor implements Interceptor {

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl target = mapHost(request.url());
        if (target != null) {
            request = request.newBuilder().url(target).build();
        }
        return chain.proceed(request);
    }

    /** The url moved to the host the setting names for it, or null when none does. */
    public static HttpUrl mapHost(HttpUrl url) {
        String hosts = System.getProperty("elvino.hosts");
        if (hosts == null || hosts.isEmpty()) {
            return null;
        }
        String origin = url.scheme() + "://" + url.host();
        for (String pair : hosts.split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0 || !origin.equalsIgnoreCase(pair.substring(0, eq).trim())) {
                continue;
            }
            HttpUrl to = HttpUrl.parse(pair.substring(eq + 1).trim());
            if (to != null) {
                return url.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
            }
        }
        return null;
    }
}
