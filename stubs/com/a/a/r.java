package com.a.a;

/**
 * Stand-in for an obfuscated animation library's update listener: told of every animation frame.
 */
public interface r {
    void a(k animation);
}
