package util;

/** String helpers the activity and services use on names, paths and titles. */
public final class StringUtils {
    public static int lastIndexOf(String text, char c) {
        return text.lastIndexOf(c);
    }

    /** The text without leading and trailing whitespace, the full-width space included. */
    public static CharSequence trim(String text) {
        int start = 0;
        int end = text.length();
        while (start < end && isSpace(text.charAt(start))) {
            start++;
        }
        while (end > start && isSpace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(start, end);
    }

    public static boolean isBlank(CharSequence text) {
        return trim(text.toString()).length() == 0;
    }

    private static boolean isSpace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /** The part after the last delimiter, or the whole text when there is none. */
    public static String substringAfterLast(String text, char delimiter) {
        return substringAfterLastOrDefault(text, delimiter, text);
    }

    public static String substringAfterLastOrDefault(String text, char delimiter, String missing) {
        int index = text.lastIndexOf(delimiter);
        return index < 0 ? missing : text.substring(index + 1);
    }

    public static String removePrefix(String text, String prefix) {
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }
}
