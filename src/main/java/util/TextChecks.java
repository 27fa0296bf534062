/*
 * Null and "" both count as empty; whitespace such as " " does not.
 */
package util;

/** Empty-string checks for the secure config store. */
public final class TextChecks {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
