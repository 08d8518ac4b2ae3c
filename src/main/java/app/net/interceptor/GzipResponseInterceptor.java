package app.net.interceptor;

import android.text.TextUtils;

import app.common.util.FileHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * <p/>
 * this interceptor is used to add Accept-Encoding:gzip to request header
 * and then decode the gzip response body to normal body
 *
 */
public class GzipResponseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        //  first get request
        Request request = chain.request();
        //  then add Request Header
        request = request.newBuilder().addHeader("Accept-Encoding", "gzip").build();
        //  then get response
        Response response = chain.proceed(request);
        //  then decode response
        if (response != null && response.isSuccessful()) {
            // Only successful responses that declare gzip are decoded. Everything else passes
            // through unchanged.
            String encoding = response.headers().get("Content-Encoding");
            if ("gzip".equalsIgnoreCase(encoding)) {
                // This reads the whole compressed body into memory and consumes it.
                byte[] data = response.body().bytes();
                String decodedText = null;
                if (data != null && data.length != 0) {
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    ByteArrayInputStream bis = new ByteArrayInputStream(data);
                    GZIPInputStream gzipInputStream = null;
                    try {
                        gzipInputStream = new GZIPInputStream(bis);
                        byte[] datas = new byte[256];
                        int length;
                        // read returns -1 only at end of stream. A zero-length read simply writes
                        // nothing.
                        while ((length = gzipInputStream.read(datas)) >= 0) {
                            bao.write(datas, 0, length);
                        }
                        gzipInputStream.close();
                        // The output is decoded as UTF-8 text, so this path only suits text
                        // bodies.
                        decodedText = bao.toString("UTF-8");
                    } catch (IOException e) {
                        FileHelper.closeQuietly(gzipInputStream);
                        FileHelper.closeQuietly(bis);
                        FileHelper.closeQuietly(bao);
                    }
                }
                // The body is rebuilt from the decoded text when decoding produced text, otherwise
                // from the original bytes. Content-Encoding is removed only when the new body is plain.
                if (!TextUtils.isEmpty(decodedText)) {
                    ResponseBody responseBody = ResponseBody.create(response.body().contentType(), decodedText);
                    Response.Builder newResponse = response.newBuilder();
                    response = newResponse.body(responseBody)
                            .removeHeader("Content-Encoding")
                            .build();
                } else {
                    ResponseBody responseBody = ResponseBody.create(response.body().contentType(), data);
                    response = response.newBuilder().body(responseBody).build();
                }
            }
        }
        return response;
    }
}
