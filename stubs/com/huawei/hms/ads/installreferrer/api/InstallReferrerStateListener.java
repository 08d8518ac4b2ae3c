/*
 * Stand-in for Huawei HMS Core's install-referrer API (com.huawei.hms.ads.installreferrer.api),
 * which no registry serves: the listener a connection reports to.
 */
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
