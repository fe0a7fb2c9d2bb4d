package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the obfuscated analytics hit builder.
 */
public final class au {
    private final Map<String, String> hit = new HashMap<>();

    public au a(String key, String value) {
        hit.put(key, value);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
