// Stand-in for the Mastercard gateway SDK's 3-D Secure callback.
package com.mastercard.gateway.android.sdk;

public interface Gateway3DSecureCallback {
    void on3DSecureComplete(String summaryStatus, String threeDSecureId);

    void on3DSecureCancel();
}
