package lang;

public final class Strings {
    public static String join(StringBuilder builder, String separator, String last) {
        return builder.append(separator).append(last).toString();
    }
}
