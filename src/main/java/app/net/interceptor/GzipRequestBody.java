/*
 * Request body that streams its delegate through a gzip sink during writing. Its length is
 * reported as -1 because the compressed size is only known after writing. Closing the gzip sink
 * after the delegate writes is needed to flush the gzip trailer.
 */
package app.net.interceptor;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

// Wraps a request body and gzips it while it is written.
public class GzipRequestBody extends RequestBody {
    public final RequestBody delegate;

    public GzipRequestBody(GzipRequestInterceptor gzipReq, RequestBody delegate) {
        this.delegate = delegate;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
        delegate.writeTo(gzipSink);
        gzipSink.close();
    }
}
