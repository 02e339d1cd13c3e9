/*
 * Stand-in for Firebase Realtime Database's FirebaseDatabase: one database held in this process,
 * shared by everyone in it. The data is a tree of maps whose leaves are String, Long, Double and
 * Boolean; a write replaces the maps along its path with new ones, so a snapshot never changes once
 * taken. After each write every live listener compares what it sees now with what it saw before,
 * and the differences are posted to the main looper as value or child events, as the real client
 * delivers them. reset() empties the database and drops all listeners (for tests).
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final Object LOCK = new Object();
    private static final List<Listen> LISTENS = new ArrayList<>();
    private static Object root;

    private static long lastPushTime;
    private static int pushSequence;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference("").child(path);
    }

    /** Empties the database and forgets every listener. */
    public static void reset() {
        synchronized (LOCK) {
            root = null;
            LISTENS.clear();
        }
    }

    /** "-", the time in ms and a counter within the ms: keys sort in the order they were made. */
    static String pushKey() {
        synchronized (LOCK) {
            long now = System.currentTimeMillis();
            if (now > lastPushTime) {
                lastPushTime = now;
                pushSequence = 0;
            } else {
                pushSequence++;
            }
            return String.format(Locale.US, "-%013d%05d", lastPushTime, pushSequence);
        }
    }

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    static Object get(Object node, String path) {
        for (String s : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> copy = Values.newMap();
        if (node instanceof Map) copy.putAll(Values.<Map<String, Object>>cast(node));
        Object child = put(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    static Task<Void> write(String path, Object value) {
        Object tree = Values.toTree(value);
        synchronized (LOCK) {
            root = put(root, segments(path), 0, tree);
            for (Listen l : LISTENS) deliver(l);
        }
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null);
        return done.getTask();
    }

    static void listen(Query query, Object listener) {
        synchronized (LOCK) {
            Listen l = new Listen(query, listener);
            LISTENS.add(l);
            deliver(l);
        }
    }

    static void unlisten(Query query, Object listener) {
        synchronized (LOCK) {
            for (int i = LISTENS.size() - 1; i >= 0; i--) {
                Listen l = LISTENS.get(i);
                if (l.listener == listener && l.query.path.equals(query.path)) LISTENS.remove(i);
            }
        }
    }

    static void once(Query query, final ValueEventListener listener) {
        final DataSnapshot snapshot;
        synchronized (LOCK) {
            snapshot = new DataSnapshot(query.getRef(), query.view(root));
        }
        post(null, new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /** Called under LOCK: posts what changed for l since it last looked. */
    private static void deliver(final Listen l) {
        Object before = l.seen;
        final Object now = l.query.view(root);
        boolean first = !l.started;
        l.seen = now;
        l.started = true;
        final DatabaseReference ref = l.query.getRef();
        if (l.listener instanceof ValueEventListener) {
            if (first || !Objects.equals(before, now)) {
                post(l, new Runnable() {
                    @Override
                    public void run() {
                        ((ValueEventListener) l.listener).onDataChange(new DataSnapshot(ref, now));
                    }
                });
            }
            return;
        }
        final ChildEventListener listener = (ChildEventListener) l.listener;
        Map<String, Object> old = children(before);
        Map<String, Object> current = children(now);
        for (final Map.Entry<String, Object> e : old.entrySet()) {
            if (!current.containsKey(e.getKey())) {
                post(l, new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildRemoved(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
                    }
                });
            }
        }
        String previous = null;
        for (final Map.Entry<String, Object> e : current.entrySet()) {
            final String previousKey = previous;
            final boolean added = !old.containsKey(e.getKey());
            if (added || !Objects.equals(old.get(e.getKey()), e.getValue())) {
                post(l, new Runnable() {
                    @Override
                    public void run() {
                        DataSnapshot child = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                        if (added) listener.onChildAdded(child, previousKey);
                        else listener.onChildChanged(child, previousKey);
                    }
                });
            }
            previous = e.getKey();
        }
    }

    private static Map<String, Object> children(Object node) {
        if (node instanceof Map) return Values.cast(node);
        return Collections.emptyMap();
    }

    /** Runs r on the main looper, unless l has been removed by then. */
    private static void post(final Listen l, final Runnable r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean live;
                synchronized (LOCK) {
                    live = l == null || LISTENS.contains(l);
                }
                if (live) r.run();
            }
        });
    }

    private static class Listen {
        final Query query;
        final Object listener;
        Object seen;
        boolean started;

        Listen(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
