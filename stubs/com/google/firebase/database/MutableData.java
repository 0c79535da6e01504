// Stand-in for a Firebase Realtime Database MutableData: a place in the copy that a transaction
// reads and changes before it is written back.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class MutableData {
    private final Map<String, Object> parent;
    private final String key;

    MutableData(Map<String, Object> parent, String key) {
        this.parent = parent;
        this.key = key;
    }

    @SuppressWarnings("unchecked")
    public MutableData child(String child) {
        Object node = parent.get(key);
        if (!(node instanceof Map)) {
            node = new LinkedHashMap<String, Object>();
            parent.put(key, node);
        }
        return new MutableData((Map<String, Object>) node, child);
    }

    public Object getValue() {
        return parent.get(key);
    }

    public void setValue(Object value) {
        parent.put(key, value);
    }
}
