// Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database), which the
// registry does not serve: a small working tree kept in memory for the life of the process, with
// references, children, writes, transactions, and single and continuous listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final Map<String, Object> root = new LinkedHashMap<>();
    final List<Query> listening = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.split(path));
    }

    /** Listeners are called on the main thread, after the call that caused them returns. */
    void deliver(Query query, ValueEventListener listener) {
        main.post(() -> listener.onDataChange(query.snapshot()));
    }

    void changed(List<String> path) {
        for (Query query : new ArrayList<>(listening)) {
            if (query.overlaps(path)) {
                for (ValueEventListener listener : new ArrayList<>(query.listeners)) deliver(query, listener);
            }
        }
    }
}
