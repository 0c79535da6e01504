// Stand-in for a Firebase Realtime Database reference: a path in the in-memory tree that can be
// read, walked and written.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final Gson GSON = new Gson();

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) if (!part.isEmpty()) parts.add(part);
        return parts;
    }

    public DatabaseReference child(String child) {
        List<String> p = new ArrayList<>(path);
        p.addAll(split(child));
        return new DatabaseReference(database, p);
    }

    /** Writes a value (a number, text, boolean, map, list or plain object) here, replacing what was. */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        Map<String, Object> node = database.root;
        for (int i = 0; i < path.size() - 1; i++) {
            Object next = node.get(path.get(i));
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                node.put(path.get(i), next);
            }
            node = (Map<String, Object>) next;
        }
        Object plain = plain(value);
        if (path.isEmpty()) {
            database.root.clear();
            // A non-map value at the root is dropped here, leaving an empty tree.
            if (plain instanceof Map) database.root.putAll((Map<String, Object>) plain);
        } else if (plain == null) {
            node.remove(path.get(path.size() - 1));
        } else {
            node.put(path.get(path.size() - 1), plain);
        }
        database.changed(path);
    }

    /** Runs the handler on a copy of the value here; on success its result is written in one step. */
    public void runTransaction(Transaction.Handler handler) {
        Map<String, Object> copy = new LinkedHashMap<>();
        copy.put("value", plain(value()));
        // The handler runs once, at once, on this thread; Firebase may rerun it on conflict and
        // calls back later.
        Transaction.Result result = handler.doTransaction(new MutableData(copy, "value"));
        if (result.success) setValue(copy.get("value"));
        handler.onComplete(null, result.success, snapshot());
    }

    private static Object plain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            Number n = (Number) value;
            return n.doubleValue() == Math.rint(n.doubleValue()) && !Double.isInfinite(n.doubleValue())
                    ? (Object) n.longValue() : (Object) n.doubleValue();
        }
        if (value.getClass().isArray() && value instanceof Object[]) value = Arrays.asList((Object[]) value);
        Object tree = GSON.fromJson(GSON.toJson(value), new TypeToken<Object>() {}.getType());
        return normalise(tree);
    }

    @SuppressWarnings("unchecked")
    private static Object normalise(Object tree) {
        if (tree instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) tree).entrySet()) out.put(e.getKey(), normalise(e.getValue()));
            return out;
        }
        if (tree instanceof List) {
            // Lists read back here as maps keyed 0, 1, 2, where Firebase returns such keys as a
            // List.
            Map<String, Object> out = new LinkedHashMap<>();
            List<Object> list = (List<Object>) tree;
            for (int i = 0; i < list.size(); i++) out.put(String.valueOf(i), normalise(list.get(i)));
            return out;
        }
        return plain(tree);
    }
}
