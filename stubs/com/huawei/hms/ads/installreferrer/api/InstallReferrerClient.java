/*
 * Stand-in for Huawei HMS Core's install-referrer client (com.huawei.hms.ads.installreferrer.api),
 * which no registry serves. It answers as a phone without HMS Core does: the service is not
 * available (response code 1), and there are no details to read.
 */
package com.huawei.hms.ads.installreferrer.api;

import android.content.Context;

import java.io.IOException;

public class InstallReferrerClient {
    /** The setup result of a phone without the referrer service. */
    public static final int SERVICE_UNAVAILABLE = 1;

    private boolean connected;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        connected = false;
        listener.onInstallReferrerSetupFinished(SERVICE_UNAVAILABLE);
    }

    public ReferrerDetails getInstallReferrer() throws IOException {
        if (!connected) {
            throw new IOException("install referrer service not connected");
        }
        return null;
    }

    public void endConnection() {
        connected = false;
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }
}
