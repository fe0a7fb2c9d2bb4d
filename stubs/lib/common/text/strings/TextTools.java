package lib.common.text.strings;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for a text helper library, handing on to commons-lang3.
 */
public final class TextTools {
    /** Trims the text and folds each run of white space into one space. */
    public static String normalize(String text) {
        return StringUtils.normalizeSpace(text);
    }

    /** Whether the text has a character that is not white space. */
    public static boolean hasText(CharSequence text) {
        return StringUtils.isNotBlank(text);
    }

    /** Whether the text is null, empty or only white space. */
    public static boolean isBlank(String text) {
        return StringUtils.isBlank(text);
    }
}
