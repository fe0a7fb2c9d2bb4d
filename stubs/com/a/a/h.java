package com.a.a;

/**
 * Stand-in for an obfuscated animation library's value holder: the values an animation runs
 * through, and the value of its current frame.
 */
public final class h {
    /** The property name. */
    public String a;
    int[] values;
    Object animatedValue;

    /** A holder for the named property running through the given values. */
    public static h a(String name, int... values) {
        h holder = new h();
        holder.a = name;
        holder.a(values);
        return holder;
    }

    /** Sets the values the next run goes through. */
    public void a(int... values) {
        this.values = values;
    }

    /** The value of the current frame. */
    public Object b() {
        return animatedValue;
    }
}
