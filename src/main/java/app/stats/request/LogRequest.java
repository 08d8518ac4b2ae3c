package app.stats.request;

import app.activation.state.Logger2;
import app.network.client.ApiRequest;
import app.network.http.BodyRequest;
import app.network.http.HttpClientManager;
import app.network.http.HttpClientWrapper;
import app.network.http.NetworkRequest;
import app.stats.AppContext;

import java.util.Map;

public class LogRequest extends ApiRequest {
    public static HttpClientWrapper sharedCache;

    public LogRequest(NetworkRequest.RequestParams params) {
        super(params);
    }

    @Override
    public Object parseData(String raw) {
        return raw;
    }

    public static LogRequest send(
            String logData, BodyRequest.ResponseListener<String> listener) {

        NetworkRequest.RequestParams params = new NetworkRequest.RequestParams<>();
        params.useCache = true;
        if (sharedCache == null) {
            sharedCache = HttpClientManager.getInstance().createClient(params);
        }
        params.httpClient = sharedCache;

        params.baseUrl = AppContext.getConfig().host;
        params.path = AppContext.getConfig().path;
        params.method = 2;
        params.listener = listener;
        params.encodeParams = false;

        Map<String, String> kvs = getPublicParams();
        kvs.put("logdata", logData);
        params.params = kvs;

        params.cacheConfig = Logger2.getCacheConfig();

        return new LogRequest(params);
    }
}
