/*
 * Lets IOExceptions from the rest of the chain pass unchanged, but reports any other throwable to
 * the configured CrashReporter with the request's text, then rethrows it wrapped in an IOException
 * so callers see an ordinary call failure.
 */
package app.net.interceptor;

import app.network.NetworkManager;

import com.elvino.transfer.feature.network.publish.config.CrashReporter;

import java.io.IOException;

import util.text.StringFormatter;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * network crash interceptor, reports every unexpected non-IO throwable of the chain.
 */

public class CrashReportInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (final Throwable tr) {
            if(tr instanceof IOException){
                throw (IOException)tr;
            }
            CrashReporter reporter = NetworkManager.getConfig().getCrashReporter();
            if(reporter!=null) {
                reporter.report(tr,
                        StringFormatter.newBuilder("on unexpected exception ").append(tr.toString()).append(", request=").append(chain.request()).toString());
            }
            // Wrapping happens even when no reporter is configured.
            throw new IOException(tr);
        }
    }

}
