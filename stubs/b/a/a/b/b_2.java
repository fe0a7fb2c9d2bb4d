package b.a.a.b;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for an obfuscated copy of commons-lang's StringUtils, handing on to commons-lang3.
 */
public final class b_2 {
    /** Whether the text is empty or null. */
    public static boolean a(CharSequence text) {
        return StringUtils.isEmpty(text);
    }

    /** Whether the text is neither empty nor null. */
    public static boolean b(CharSequence text) {
        return StringUtils.isNotEmpty(text);
    }

    /** Whether the text is null, empty or only white space. */
    public static boolean c(CharSequence text) {
        return StringUtils.isBlank(text);
    }

    /** Whether the text has a character that is not white space. */
    public static boolean d(CharSequence text) {
        return StringUtils.isNotBlank(text);
    }

    /** The text repeated count times, joined by the separator: "?", ",", 3 gives "?,?,?". */
    public static String a(String text, String separator, int count) {
        return StringUtils.repeat(text, separator, count);
    }
}
