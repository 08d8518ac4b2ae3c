/*
 * Compresses outgoing request bodies with gzip and marks them with a Content-Encoding header.
 * Requests with no body, or with a Content-Encoding already set, pass through unchanged so a body
 * is never encoded twice. Method and other headers are kept; only the body and the new header
 * change.
 */
package app.net.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * This is the http gzip interceptor, for supporting gzip request.
 */
public class GzipRequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request req = chain.request();

        // if no request data, can skip this.
        if (req.body() == null) {
            return chain.proceed(req);
        }

        if(req.header("Content-Encoding")!=null){
            return chain.proceed(req);
        }

        Request.Builder newReq = req.newBuilder();
        newReq.addHeader("Content-Encoding", "gzip");
        RequestBody body = new GzipRequestBody(this, req.body());
        // The original method is passed again because method is how a Request.Builder receives a
        // new body.
        newReq.method(req.method(), body);
        Request gzipReq = newReq.build();
        return chain.proceed(gzipReq);
    }

}
