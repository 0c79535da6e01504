// Stand-in for the Smooch chat SDK (io.smooch), which the registry does not serve: the app id.
package io.smooch.core;

public class Settings {
    private final String appId;

    public Settings(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
