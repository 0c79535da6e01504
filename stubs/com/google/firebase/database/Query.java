// Stand-in for a Firebase Realtime Database query: a place in the in-memory tree, with the
// ordering and limit that its children are read in.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    final List<ValueEventListener> listeners = new ArrayList<>();
    private String orderChild;
    private boolean orderValue;
    private int limitLast = -1;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(database, path);
        q.orderChild = orderChild;
        q.orderValue = orderValue;
        q.limitLast = limitLast;
        return q;
    }

    public Query orderByChild(String child) {
        Query q = copy();
        q.orderChild = child;
        return q;
    }

    public Query orderByValue() {
        Query q = copy();
        q.orderValue = true;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.limitLast = limit;
        return q;
    }

    public void addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        if (!database.listening.contains(this)) database.listening.add(this);
        database.deliver(this, listener);
    }

    boolean overlaps(List<String> changed) {
        int n = Math.min(changed.size(), path.size());
        return changed.subList(0, n).equals(path.subList(0, n));
    }

    Object value() {
        Object node = database.root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        Object value = value();
        if (value instanceof Map && (orderChild != null || orderValue || limitLast >= 0)) {
            List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) value).entrySet());
            if (orderChild != null || orderValue) {
                Collections.sort(entries, (a, b) -> DataSnapshot.compare(sortKey(a.getValue()), sortKey(b.getValue())));
            }
            if (limitLast >= 0 && entries.size() > limitLast) {
                entries = entries.subList(entries.size() - limitLast, entries.size());
            }
            Map<String, Object> ordered = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : entries) ordered.put(e.getKey(), e.getValue());
            value = ordered;
        }
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value);
    }

    private Object sortKey(Object child) {
        if (orderValue) return child;
        return child instanceof Map ? ((Map<?, ?>) child).get(orderChild) : null;
    }
}
