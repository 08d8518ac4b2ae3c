/*
 * Factory methods build movie service requests whose response body reaches the listener as a raw
 * string. Each factory fills a fresh RequestParams with a target taken from the current
 * UserAccount, method code 2, unencoded parameters and the caller's listener. It then extends the
 * map from NemoRequest.getPublicParams() with call-specific keys and wraps everything in a
 * MovieRequest.
 */
package app.movie.request;

import app.activation.state.Logger2;
import app.net.client.NemoRequest;
import app.network.http.BodyRequest;
import app.network.http.NetworkRequest;
import app.network.http.RequestOptions;
import app.user.UserAccount;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MovieRequest extends NemoRequest<String> {

    public MovieRequest(BodyRequest.RequestParams<String> requestParams) {
        super(requestParams);
    }

    /**
     * No parsing is done here, so the listener gets the body exactly as received.
     */
    @Override
    public String parseData(String response) {
        return response;
    }


    /**
     * Movie id, check type, time range and size are sent as given, with no format or range check.
     */
    public static MovieRequest createMovieStatusRequest(String movieId, String checkType, String startTime, String endTime, String size, NetworkRequest.ResponseListener<String> listener) {
        BodyRequest.RequestParams<String> requestParams = new BodyRequest.RequestParams<>();
        requestParams.baseUrl = Logger2.getService(UserAccount.class).getAppKey();
        requestParams.method = 2;
        requestParams.listener = listener;
        requestParams.encodeParams = false;
        // The call-specific keys are put into the public parameter map itself, so a key with the
        // same name as a public one replaces it.
        final Map<String, String> publicParams = NemoRequest.getPublicParams();
        publicParams.put("movie_id", movieId);
        publicParams.put("checktype", checkType);
        publicParams.put("start_time", startTime);
        publicParams.put("end_time", endTime);
        publicParams.put("size", size);
        requestParams.params = publicParams;
        requestParams.cacheConfig = Logger2.getCacheConfig();
        return new MovieRequest(requestParams);
    }

    /**
     * The same UserAccount lookup supplies both the target and the username parameter.
     */
    public static MovieRequest createCommentRequest(String msg, String movieId, String staSecond, String type, String welfare, NetworkRequest.ResponseListener<String> listener) {
        BodyRequest.RequestParams<String> requestParams = new BodyRequest.RequestParams<>();
        UserAccount userAccount = Logger2.getService(UserAccount.class);
        requestParams.baseUrl = userAccount.getUserId();
        requestParams.method = 2;
        requestParams.listener = listener;
        requestParams.encodeParams = false;
        final Map<String, String> publicParams = NemoRequest.getPublicParams();
        publicParams.put("msg", msg);
        publicParams.put("username", userAccount.getUserName());
        publicParams.put("movie_id", movieId);
        // staSecond is sent as offset_time, type as role and welfare as checktype.
        publicParams.put("offset_time", staSecond);
        publicParams.put("role", type);
        publicParams.put("checktype", welfare);
        requestParams.params = publicParams;
        requestParams.cacheConfig = Logger2.getCacheConfig();
        return new MovieRequest(requestParams);
    }

    /**
     * Unlike the other two factories, this one sets its own RequestOptions as cacheConfig instead
     * of using Logger2.getCacheConfig().
     */
    public static MovieRequest createMovieDetailRequest(String movieId, NetworkRequest.ResponseListener<String> listener) {
        BodyRequest.RequestParams<String> requestParams = new BodyRequest.RequestParams<>();
        requestParams.baseUrl = Logger2.getService(UserAccount.class).getToken();
        requestParams.method = 2;
        requestParams.listener = listener;
        requestParams.encodeParams = false;
        final Map<String, String> publicParams = NemoRequest.getPublicParams();
        publicParams.put("movie_id", movieId);
        requestParams.params = publicParams;
        RequestOptions requestOptions = new RequestOptions();
        // Twenty-four hours is 86400 seconds, far below Integer.MAX_VALUE, so the clamp is never
        // taken and the cast keeps 86400.
        long daySeconds = TimeUnit.HOURS.toSeconds(24);
        requestOptions.connectTimeout = daySeconds > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) daySeconds;
        requestParams.cacheConfig = requestOptions;
        return new MovieRequest(requestParams);
    }


}
