/*
 * Stand-in for Firebase Realtime Database (not served by the package registries): an immutable
 * copy of one node of the in-memory tree.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String part : path.split("/")) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(part) : null;
        }
        return new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), node);
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    /** String, Boolean, Long, Double, or a Map for a node with children; null when absent. */
    public Object getValue() {
        // A JSON array comes back here as a Map keyed "0", "1"…, where the real client gives a
        // List.
        return value;
    }

    /** Fills the public fields of a new T from the node's children. */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (!(value instanceof Map)) {
            return valueType.cast(value);
        }
        try {
            // Only public fields are filled, and keys with no matching field are skipped silently;
            // the real client also uses setters and logs the unmatched keys.
            T result = valueType.newInstance();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                Field field;
                try {
                    field = valueType.getField(entry.getKey());
                } catch (NoSuchFieldException e) {
                    continue;
                }
                Object item = entry.getValue();
                Class<?> type = field.getType();
                if ((type == int.class || type == Integer.class) && item instanceof Number) {
                    item = ((Number) item).intValue();
                } else if ((type == long.class || type == Long.class) && item instanceof Number) {
                    item = ((Number) item).longValue();
                } else if ((type == double.class || type == Double.class) && item instanceof Number) {
                    item = ((Number) item).doubleValue();
                }
                field.set(result, item);
            }
            return result;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot build " + valueType.getName(), e);
        }
    }
}
