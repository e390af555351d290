/*
 * Stand-in for Firebase Realtime Database, a server that can't be had here: one in-memory JSON
 * tree for the process. It is seeded from the JSON file that the system property
 * "firebase.database.seed" names (stubs/data/database.json); without it the tree starts empty.
 */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final Map<String, Object> root = new LinkedHashMap<>();

    private FirebaseDatabase() {
        String seed = System.getProperty("firebase.database.seed");
        if (seed == null) {
            return;
        }
        try {
            String json = new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8);
            root.putAll((Map<String, Object>) fromJson(new JSONTokener(json).nextValue()));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the database seed " + seed, e);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** JSON objects become maps and arrays become maps keyed "0", "1"…, as the server keeps them. */
    private static Object fromJson(Object json) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                map.put(String.valueOf(i), fromJson(array.get(i)));
            }
            return map;
        }
        if (json instanceof Integer || json instanceof Long) {
            return ((Number) json).longValue();
        }
        // JSONObject.NULL is stored as it comes, while the real database keeps no null leaves.
        return json;
    }
}
