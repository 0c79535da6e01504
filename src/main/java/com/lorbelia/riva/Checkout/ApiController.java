/*
 * One shared instance sends JSON POST requests to merchantServerUrl plus a path, each on a new
 * thread, and turns each reply into the callback's arguments. setMerchantServerUrl must run before
 * any call: with the empty default, the URL has no protocol and the call ends in onError. Each
 * public call builds its body, then hands run a Result that maps the JSON. run delivers both
 * success and failure on the main thread. completeSession also keeps the last transaction answer
 * for getPaymentJSON.
 */
package com.lorbelia.riva.Checkout;

import android.os.Handler;
import android.os.Looper;

import com.mastercard.gateway.android.sdk.GatewayMap;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * The calls to the merchant server that stand between the app and the card gateway: open a
 * session, check the card's 3-D Secure enrolment, and pay. Each runs off the main thread and
 * answers its callback on it.
 */
public class ApiController {

    public interface CreateSessionCallback {
        void onSuccess(String sessionId, String apiVersion);

        void onError(Throwable throwable);
    }

    public interface Check3DSecureEnrollmentCallback {
        void onSuccess(GatewayMap response);

        void onError(Throwable throwable);
    }

    public interface CompleteSessionCallback {
        void onSuccess(String result);

        void onError(Throwable throwable);
    }

    private static final ApiController INSTANCE = new ApiController();
    /**
     * Uses the main looper, so callbacks run on the main thread and may touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String merchantServerUrl = "";
    /** The merchant server's answer to the last payment. */
    private JSONObject paymentJSON = new JSONObject();

    public static ApiController getInstance() {
        return INSTANCE;
    }

    public void setMerchantServerUrl(String url) {
        merchantServerUrl = url;
    }

    /**
     * Returns an empty object until a payment completes. It is written on the main thread, so read
     * it there too.
     */
    public JSONObject getPaymentJSON() {
        return paymentJSON;
    }

    public void createSession(final CreateSessionCallback callback) {
        run("POST", "session", new JSONObject(), new Result() {
            public void ok(JSONObject response) throws Exception {
                // If session.id or apiVersion is missing, getJSONObject or getString throws
                // JSONException inside ok, and run turns that into onError.
                callback.onSuccess(response.getJSONObject("session").getString("id"), response.getString("apiVersion"));
            }

            public void failed(Throwable error) {
                callback.onError(error);
            }
        });
    }

    public void check3DSecureEnrollment(String sessionId, String amount, String currency, String threeDSecureId,
                                        final Check3DSecureEnrollmentCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so null arguments are simply
            // left out of the body.
            body.put("session", sessionId).put("amount", amount).put("currency", currency).put("threeDSecureId", threeDSecureId);
        } catch (Exception ignored) {
        }
        run("POST", "3DSecure", body, new Result() {
            public void ok(JSONObject response) {
                GatewayMap map = new GatewayMap();
                // Copies every top-level key into the GatewayMap. Nested objects are copied as
                // JSONObject values, not converted.
                for (Iterator<String> keys = response.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, response.opt(key));
                }
                callback.onSuccess(map);
            }

            public void failed(Throwable error) {
                callback.onError(error);
            }
        });
    }

    public void completeSession(String sessionId, String orderId, String transactionId, String amount, String currency,
                                String threeDSecureId, final CompleteSessionCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("session", sessionId).put("order", orderId).put("transaction", transactionId).put("amount", amount)
                    .put("currency", currency).put("threeDSecureId", threeDSecureId);
        } catch (Exception ignored) {
        }
        run("POST", "transaction", body, new Result() {
            public void ok(JSONObject response) throws Exception {
                // Stored before the result is read, so even an answer that lacks
                // gatewayResponse.result stays available while the callback gets onError.
                paymentJSON = response;
                callback.onSuccess(response.getJSONObject("gatewayResponse").getString("result"));
            }

            public void failed(Throwable error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Anything ok throws, including a throw from the callback's own onSuccess, is passed on to
     * failed.
     */
    private interface Result {
        void ok(JSONObject response) throws Exception;

        void failed(Throwable error);
    }

    private void run(final String method, final String path, final JSONObject body, final Result result) {
        // Starts a new thread per call with no pool, so concurrent calls run in parallel and their
        // answers may arrive in any order.
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(merchantServerUrl + path).openConnection();
                connection.setRequestMethod(method);
                connection.setRequestProperty("Content-Type", "application/json");
                // A body is always written, even the empty {} that createSession sends.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                // Codes below 300, such as 200 or 201, count as success and read the input stream;
                // 300 and above read the error stream.
                boolean success = connection.getResponseCode() < 300;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = success ? connection.getInputStream() : connection.getErrorStream()) {
                    byte[] buffer = new byte[4096];
                    // getErrorStream may return null, in which case the loop stops at once and the
                    // body stays empty.
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                }
                // An empty or non-JSON body throws JSONException here and ends in failed, even
                // when the status code signalled success.
                final JSONObject response = new JSONObject(bytes.toString("UTF-8"));
                // The message is the server's error field when present; otherwise it reads, for
                // example, HTTP 500.
                if (!success) throw new IllegalStateException(response.optString("error", "HTTP " + connection.getResponseCode()));
                mainHandler.post(() -> {
                    try {
                        result.ok(response);
                    } catch (Exception e) {
                        result.failed(e);
                    }
                });
            } catch (final Exception e) {
                // Every failure, whether from the network, a bad URL or parsing, reaches failed on
                // the main thread.
                mainHandler.post(() -> result.failed(e));
            }
        }).start();
    }
}
