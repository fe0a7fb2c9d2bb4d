package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics hit builder.
 */
public final class MapBuilder {
    private final Map<String, String> hit = new HashMap<>();

    public static MapBuilder createTiming(String category, Long millis, String name, String label) {
        return new MapBuilder().set("&t", "timing").set("&utc", category)
                .set("&utt", String.valueOf(millis)).set("&utv", name).set("&utl", label);
    }

    /**
     * A null key is stored in this stub, unlike the library, which skips it and logs a warning.
     */
    public MapBuilder set(String key, String value) {
        hit.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(hit);
    }
}
