/*
 * Stand-in for Firebase Remote Config, a server that can't be had here: it serves the defaults
 * that the app sets, as the real client does before any fetch.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        defaults.putAll(defaultsMap);
        return Tasks.forResult(null);
    }

    /** 0 for a key that has no value, like the real client. */
    public long getLong(String key) {
        Object value = defaults.get(key);
        // A String default such as "5" gives 0 here, while the real client parses it to 5.
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
