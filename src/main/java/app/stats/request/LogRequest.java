/*
 * Builds an HTTP request that uploads one log payload to the host and path in the global stats
 * config. send fills the request parameters and reuses one client cached in a static field. It
 * adds the payload under "logdata" to the common parameters and wraps everything in a LogRequest
 * whose response is kept as a raw string.
 */
package app.stats.request;

import app.activation.state.Logger2;
import app.net.client.NemoRequest;
import app.network.http.BodyRequest;
import app.network.http.HttpClientManager;
import app.network.http.HttpClientWrapper;
import app.network.http.NetworkRequest;
import app.stats.AppContext;

import java.util.Map;

public class LogRequest extends NemoRequest<Object> {
    /**
     * Created by the first send call from that call's params, then handed to every later request.
     */
    public static HttpClientWrapper sharedCache;

    public LogRequest(BodyRequest.RequestParams<Object> params) {
        super(params);
    }

    @Override
    public Object parseData(String raw) {
        // The response body is passed on unchanged, so listeners receive it as a String.
        return raw;
    }

    public static LogRequest send(
            String logData, BodyRequest.ResponseListener<Object> listener) {

        BodyRequest.RequestParams<Object> params = new BodyRequest.RequestParams<>();
        params.useCache = true;
        if (sharedCache == null) {
            sharedCache = HttpClientManager.getInstance().createClient(params);
        }
        params.httpClient = sharedCache;

        // AppContext.getConfig() must be non-null here; host and path are read on every call, so
        // later config changes affect later requests.
        params.baseUrl = AppContext.getConfig().host;
        params.path = AppContext.getConfig().path;
        params.method = 2;
        params.listener = listener;
        params.encodeParams = false;

        Map<String, String> kvs = getPublicParams();
        // The payload replaces any common parameter already named "logdata".
        kvs.put("logdata", logData);
        params.params = kvs;

        params.cacheConfig = Logger2.getCacheConfig();

        return new LogRequest(params);
    }
}
