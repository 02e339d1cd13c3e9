/*
 * Stand-in for Firebase Realtime Database's Query: a location of the in-process database (see
 * FirebaseDatabase), optionally ordered by a child's value, starting at a value and limited to the
 * first n children. Children order as in Firebase: no value, false, true, numbers, strings, then
 * objects, ties broken by key; without orderByChild they order by key.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final String path;
    private final String orderChild;
    private final Object start;
    private final int limit;

    Query(String path, String orderChild, Object start, int limit) {
        this.path = path;
        this.orderChild = orderChild;
        this.start = start;
        this.limit = limit;
    }

    public Query orderByChild(String child) {
        return new Query(path, child, start, limit);
    }

    /**
     * Without orderByChild this stub compares the start value with each child's key, whereas the
     * real Query, left in its default priority order, compares it with each child's priority.
     */
    public Query startAt(String value) {
        return new Query(path, orderChild, value, limit);
    }

    /**
     * A limit of zero here gives an empty view and a negative one turns the limit off, whereas the
     * real Query rejects any limit below one with an IllegalArgumentException and also throws when
     * a limit was already set.
     */
    public Query limitToFirst(int limit) {
        return new Query(path, orderChild, start, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.listen(this, listener);
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.once(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.unlisten(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(this, listener);
    }

    /** What this query sees of the tree: the node itself, or its chosen children in order. */
    Object view(Object root) {
        Object node = FirebaseDatabase.get(root, path);
        if (orderChild == null && start == null && limit < 0) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> entries =
                new ArrayList<>(Values.<Map<String, Object>>cast(node).entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = orderChild == null ? 0 : compareValues(sortValue(a), sortValue(b));
                return c != 0 ? c : Values.KEYS.compare(a.getKey(), b.getKey());
            }
        });
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) {
            if (start != null) {
                int c = orderChild == null ? Values.KEYS.compare(e.getKey(), start.toString())
                        : compareValues(sortValue(e), start);
                if (c < 0) continue;
            }
            if (limit >= 0 && out.size() >= limit) break;
            out.put(e.getKey(), e.getValue());
        }
        return out.isEmpty() ? null : out;
    }

    private Object sortValue(Map.Entry<String, Object> e) {
        return FirebaseDatabase.get(e.getValue(), orderChild);
    }

    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null) return c;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }
}
