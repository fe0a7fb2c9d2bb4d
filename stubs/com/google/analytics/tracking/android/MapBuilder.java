package com.google.analytics.tracking.android;

import java.util.Map;

/**
 * Stand-in for the analytics hit builder's public face.
 */
public final class MapBuilder {
    private final au builder = new au();

    public static MapBuilder createTiming(String category, Long millis, String name, String label) {
        MapBuilder timing = new MapBuilder();
        timing.builder.a("&t", "timing").a("&utc", category).a("&utt", String.valueOf(millis))
                .a("&utv", name).a("&utl", label);
        return timing;
    }

    public Map<String, String> build() {
        return builder.a();
    }
}
