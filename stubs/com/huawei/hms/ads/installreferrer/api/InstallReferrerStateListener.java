// Stand-in for Huawei's install-referrer service (a device service this host lacks), which the
// deep-link SDK asks on start-up.
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
