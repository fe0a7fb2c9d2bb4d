package b.a.a.b;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Stand-in for an obfuscated copy of commons-lang's ArrayUtils, handing on to commons-lang3.
 */
public final class a_2 {
    /** A new array holding the first array's elements followed by the second's. */
    public static Object[] a(Object[] first, Object[] second) {
        return ArrayUtils.addAll(first, second);
    }

    /** Whether the array holds the value. */
    public static boolean a(long[] array, long value) {
        return ArrayUtils.contains(array, value);
    }
}
