/*
 * Checks an HTTPS hostname against its TLS session by passing both to the platform's default
 * hostname verifier and returning its answer.
 */
package com.elvino.transfer.library.player.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class ExoHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
