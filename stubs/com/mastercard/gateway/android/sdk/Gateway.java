// Stand-in for the Mastercard payment gateway SDK, which the registry does not serve. It is
// billing, so it is plain: every card is declined and no 3-D Secure screen is shown. Only a
// test's own call to approveCardsForTests may make it accept cards.
package com.mastercard.gateway.android.sdk;

import android.app.Activity;
import android.content.Intent;

public class Gateway {
    public enum Region { ASIA_PACIFIC, EUROPE, NORTH_AMERICA, MTF }

    public static final int REQUEST_3D_SECURE = 10000;

    private static boolean approveCards = false;

    private String merchantId;
    private Region region;

    /** For tests only: whether session updates succeed. */
    public static void approveCardsForTests(boolean approve) {
        approveCards = approve;
    }

    public Gateway setMerchantId(String merchantId) {
        this.merchantId = merchantId;
        return this;
    }

    public Gateway setRegion(Region region) {
        this.region = region;
        return this;
    }

    public void updateSession(String sessionId, String apiVersion, GatewayMap request, GatewayCallback callback) {
        if (approveCards) {
            callback.onSuccess(new GatewayMap().set("session.id", sessionId).set("session.updateStatus", "SUCCESS"));
        } else {
            callback.onError(new IllegalStateException("Card declined"));
        }
    }

    public static void start3DSecureActivity(Activity activity, String html) {
    }

    public static boolean handle3DSecureResult(int requestCode, int resultCode, Intent data, Gateway3DSecureCallback callback) {
        if (requestCode != REQUEST_3D_SECURE) return false;
        callback.on3DSecureCancel();
        return true;
    }
}
