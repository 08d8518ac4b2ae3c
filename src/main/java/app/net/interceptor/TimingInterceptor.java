/*
 * Times each call through the rest of the chain and hands the method, host and elapsed
 * milliseconds to a MetricsReporter on a ThreadUtils worker, so reporting never delays the
 * response. Any exception from the chain, IOException included, is rethrown as a new IOException,
 * and nothing is reported for a failed call.
 */
package app.net.interceptor;

import app.common.util.ThreadUtils;
import app.network.http.MetricsReporter;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TimingInterceptor implements Interceptor {
    public MetricsReporter listener;

    public TimingInterceptor(MetricsReporter listener){
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();

        long t1 = System.nanoTime();

        Response response;
        try {
            response = chain.proceed(request);
        }catch (Exception e){
            throw new IOException(e.getMessage(), e);
        }

        long t2 = System.nanoTime();
        // Long division truncates before the conversion to double, so 1,999,999 ns gives 1.0.
        final double cost = (t2 - t1) / 1000000L;
        if(listener!=null) {
            ThreadUtils.instance.execute(2, new Runnable() {
                @Override
                public void run() {
                    try {
                        if(request!=null) {
                            listener.report(request.method(), request.url() == null ? "null" : request.url().host(), cost);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        return response;
    }
}
