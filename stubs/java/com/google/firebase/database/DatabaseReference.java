/*
 * Stand-in for Firebase Realtime Database (not served by the package registries): a path in the
 * in-memory tree. Reads are delivered on the main looper, as the real client does.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DatabaseReference {

    /**
     * This set is shared by every reference and keyed by the listener alone, so one listener added
     * on two paths before delivery is called only once, and removeEventListener cancels it
     * whichever reference it is called on; the real client keeps listeners per location.
     */
    private static final Set<ValueEventListener> pending = new HashSet<>();

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Writes a value, a map or a POJO (by its public fields); null removes the node. */
    public void setValue(Object value) {
        // The write happens at once under the database lock and returns nothing, unlike the real
        // setValue, which returns a Task and syncs in the background.
        synchronized (database) {
            Object converted = toTree(value);
            String[] keys = path.split("/");
            Map<String, Object> node = database.root;
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = node.get(keys[i]);
                if (!(next instanceof Map)) {
                    if (converted == null) {
                        return;
                    }
                    next = new LinkedHashMap<String, Object>();
                    node.put(keys[i], next);
                }
                node = (Map<String, Object>) next;
            }
            if (converted == null) {
                node.remove(keys[keys.length - 1]);
            } else {
                node.put(keys[keys.length - 1], converted);
            }
        }
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        pending.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (pending.remove(listener)) {
                    listener.onDataChange(new DataSnapshot(key(), read()));
                }
            }
        });
    }

    public void removeEventListener(ValueEventListener listener) {
        pending.remove(listener);
    }

    private String key() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private Object read() {
        synchronized (database) {
            Object node = database.root;
            if (!path.isEmpty()) {
                for (String key : path.split("/")) {
                    node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
                }
            }
            return copy(node);
        }
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    /** Whole numbers are kept as Long, as the real database hands them back. */
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object converted = toTree(entry.getValue());
                if (converted != null) {
                    map.put(String.valueOf(entry.getKey()), converted);
                }
            }
            return map;
        }
        try {
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    Object converted = toTree(field.get(value));
                    if (converted != null) {
                        map.put(field.getName(), converted);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return map;
    }
}
