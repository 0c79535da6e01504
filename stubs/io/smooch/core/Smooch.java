// Stand-in for the Smooch chat SDK (io.smooch), which the registry does not serve: init, login
// and logout of the chat user, and the user's conversation, kept by the app's backend stand-in.
package io.smooch.core;

import android.app.Application;

public class Smooch {
    private static Settings settings;
    private static Conversation conversation;

    public static void init(Application application) {
        init(application, new Settings(""), null);
    }

    public static void init(Application application, Settings appSettings, SmoochCallback callback) {
        settings = appSettings;
        conversation = new Conversation();
        if (callback != null) callback.run(new SmoochCallback.Response(200, null, appSettings.getAppId()));
    }

    public static Conversation getConversation() {
        return conversation;
    }

    public static void login(String userId, String jwt, SmoochCallback callback) {
        User.getCurrentUser().setUserId(userId);
        if (callback != null) callback.run(new SmoochCallback.Response(200, null, userId));
    }

    public static void logout(SmoochCallback callback) {
        User.getCurrentUser().setUserId("");
        if (callback != null) callback.run(new SmoochCallback.Response(200, null, null));
    }
}
