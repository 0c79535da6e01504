// Stand-in for an Insider event: a name with parameters, which nothing sends.
package com.useinsider.insider;

import java.util.LinkedHashMap;
import java.util.Map;

public class InsiderEvent {
    private final String name;
    private final Map<String, Object> parameters = new LinkedHashMap<>();

    public InsiderEvent(String name) {
        this.name = name;
    }

    public InsiderEvent addParameterWithArray(String key, String[] values) {
        parameters.put(key, values);
        return this;
    }

    public void build() {
    }
}
