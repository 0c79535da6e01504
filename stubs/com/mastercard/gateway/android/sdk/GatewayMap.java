// Stand-in for the Mastercard gateway SDK's map of dotted field paths, which the registry does
// not serve.
package com.mastercard.gateway.android.sdk;

import java.util.HashMap;

public class GatewayMap extends HashMap<String, Object> {
    public GatewayMap set(String key, Object value) {
        put(key, value);
        return this;
    }
}
