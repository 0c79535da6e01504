/*
 * Starts the Smooch SDK without opening the chat screen, either with an app id or with a call that
 * takes no Settings. addGalnotraUserInfo writes name and email onto whatever user
 * User.getCurrentUser returns.
 */
package com.galnotra.ameyochat;

import android.app.Application;
import android.util.Log;

import io.smooch.core.Settings;
import io.smooch.core.Smooch;
import io.smooch.core.SmoochCallback;
import io.smooch.core.User;

public class GalnotraChatInitializer {

    private static final String TAG = "GalnotraChatInitializer";

    public static void init(Application application, String appId) {
        Settings settings = new Settings(appId);

        Smooch.init(application, settings, new SmoochCallback() {
            @Override
            public void run(Response response) {
                // The callback only logs the data, so init status and errors never reach the
                // caller.
                Log.d(TAG, "run: Smooch init callback " + response.getData());
            }
        });
    }

    public static void init(Application application) {
        Smooch.init(application);
    }

    public static void addGalnotraUserInfo(String firstName, String lastName, String email) {
        // All three setters run unconditionally, so null arguments are passed straight to the user
        // object.
        User user = User.getCurrentUser();
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setEmail(email);
    }
}
