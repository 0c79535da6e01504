/*
 * Wraps the Smooch chat SDK in static entry points. open shows the conversation screen, first
 * reporting a Google Analytics screen view if a property id was stored. It then attaches
 * caller-supplied customer details to the current user and, when a conversation exists, sends them
 * along with a message. openWithChatInfo runs the SDK init with an app id, does the same
 * customer-details step in its callback, then notifies the listener and shows the chat. login and
 * logout forward to Smooch and turn each SDK response into a
 * GalnotraChatResponseCallback.Response. PROPERTY_ID and USER_ID are shared static state, so
 * setGoogleAnalyticsTracking must run before open for a hit to be sent.
 */
package com.galnotra.ameyochat;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.galnotra.ameyochat.listeners.GalnotraChatInitListener;
import com.galnotra.ameyochat.listeners.GalnotraChatResponseCallback;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.smooch.core.Message;
import io.smooch.core.Settings;
import io.smooch.core.Smooch;
import io.smooch.core.SmoochCallback;
import io.smooch.core.User;
import io.smooch.ui.ConversationActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class GalnotraChat {

    private static final String TAG = "GalnotraChat";
    /**
     * Stays null until setGoogleAnalyticsTracking gets a non-empty value, and nothing here clears
     * it again.
     */
    private static String USER_ID = null;
    private static String PROPERTY_ID = null;

    public static void open(Activity activity, HashMap<String, Object> customerDetails) {
        googleAnalyticsSetting(activity);
        ConversationActivity.show(activity);
        // Logs the user properties before customerDetails is merged in.
        Log.d(TAG, "open: - Chat " + User.getCurrentUser().getProperties());
        if (customerDetails != null) {
            // The whole map becomes one nested JSON object under ADDITIONAL_PARAMS, e.g.
            // {email=a@b} becomes {"additionalParameters":{"email":"a@b"}}.
            JSONObject json = new JSONObject(customerDetails);
            Map<String, Object> map = new HashMap<>();
            map.put(GalnotraChatConstants.ADDITIONAL_PARAMS, json);
            User.getCurrentUser().addProperties(map);
            Log.d(TAG, "open: - Chat Prop  - " + User.getCurrentUser().getProperties());
            // Without a conversation, the details are only stored as user properties and no
            // message is sent.
            if (Smooch.getConversation() != null) {
                // Empty strings fill the first two arguments, so the message carries only the
                // details map.
                Message message = new Message("", "", map);
                Smooch.getConversation().sendMessage(message);
            }
        }
    }

    /**
     * @param propertyId (Optional) - add Google Analytics Property Id.
     * @param userId     (Optional) - add User id for logged-in user.
     */
    public static void setGoogleAnalyticsTracking(String propertyId, String userId) {
        // A null or empty argument leaves the earlier stored value in place, so passing null
        // cannot reset tracking.
        if (propertyId != null && !propertyId.isEmpty()) {
            PROPERTY_ID = propertyId;
        }
        if (userId != null && !userId.isEmpty()) {
            USER_ID = userId;
        }
    }

    private static void googleAnalyticsSetting(Activity activity) {
        // Without a property id no tracker is built and no hit is sent. The user id only refines a
        // hit that is already being sent.
        if (PROPERTY_ID != null && !PROPERTY_ID.isEmpty()) {
            // A new tracker is made on every open, so each call reports its own screen view.
            GoogleAnalytics googleAnalyticsInstance = GoogleAnalytics.getInstance(activity.getBaseContext());
            Tracker tracker = googleAnalyticsInstance.newTracker(PROPERTY_ID);
            if (USER_ID != null && !USER_ID.isEmpty()) {
                // "&uid" is the Analytics user-id field, which ties the hit to the logged-in user.
                tracker.set("&uid", USER_ID);
            }
            // Set the screen name reported for the chat screen.
            tracker.setScreenName("Mobile Chat");
            // Send a screen view hit.
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Smooch.init completes asynchronously. The customer-details block runs inside the init
     * callback, once the SDK has finished initialising.
     */
    public static void openWithChatInfo(Application application, final Activity activity, final HashMap<String, Object> customerDetails, String appId, final GalnotraChatInitListener galnotraChatInitListener) {
        Settings settings = new Settings(appId);

        Smooch.init(application, settings, new SmoochCallback() {
            @Override
            public void run(Response response) {
                if (customerDetails != null) {
                    JSONObject json = new JSONObject(customerDetails);
                    Map<String, Object> map = new HashMap<>();
                    map.put(GalnotraChatConstants.ADDITIONAL_PARAMS, json);
                    User.getCurrentUser().addProperties(map);
                    if (Smooch.getConversation() != null) {
                        Message message = new Message("", "", map);
                        Smooch.getConversation().sendMessage(message);
                    }
                }
                // Both the activity and the listener must be non-null. If either is missing, the
                // listener gets no response and the chat is not shown, though the details above
                // are still applied.
                if (activity != null && galnotraChatInitListener != null) {
                    // Copies status, error and data into the wrapper type so callers do not handle
                    // the Smooch response directly.
                    GalnotraChatResponseCallback.Response response1 = new GalnotraChatResponseCallback.Response(response.getStatus(), response.getError(), response.getData());
                    galnotraChatInitListener.galnotraResponse(response1);
                    ConversationActivity.show(activity);
                }
            }
        });
    }

    public static void login(String jwtToken, String userName, final GalnotraChatResponseCallback galnotraChatResponseCallback) {
        // The parameters are taken as (jwtToken, userName) but passed to Smooch as (userName,
        // jwtToken).
        Smooch.login(userName, jwtToken, new SmoochCallback() {
            @Override
            public void run(Response response) {
                // The callback is optional. With null, the response is built and then dropped.
                GalnotraChatResponseCallback.Response response1 = new GalnotraChatResponseCallback.Response(response.getStatus(), response.getError(), response.getData());
                if (galnotraChatResponseCallback != null) {
                    galnotraChatResponseCallback.loginResponse(response1);
                }
            }
        });
    }

    public static void logout(final GalnotraChatResponseCallback galnotraChatResponseCallback) {
        Smooch.logout(new SmoochCallback() {
            @Override
            public void run(Response response) {
                GalnotraChatResponseCallback.Response response1 = new GalnotraChatResponseCallback.Response(response.getStatus(), response.getError(), response.getData());
                if (galnotraChatResponseCallback != null) {
                    galnotraChatResponseCallback.logoutResponse(response1);
                }
            }
        });
    }

}
