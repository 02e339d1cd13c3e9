/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-process database
 * (see FirebaseDatabase). Writes take effect at once; the Task they return (from the real
 * play-services-tasks) is already complete, and its listeners run on the main looper.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null, null, -1);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** A new child whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public String getKey() {
        List<String> segments = FirebaseDatabase.segments(path);
        return segments.isEmpty() ? null : segments.get(segments.size() - 1);
    }

    /** Stores value here, replacing what was here; null removes it. */
    public Task<Void> setValue(Object value) {
        return FirebaseDatabase.write(path, value);
    }

    public Task<Void> removeValue() {
        return FirebaseDatabase.write(path, null);
    }
}
