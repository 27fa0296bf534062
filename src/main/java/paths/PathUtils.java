package paths;

public final class PathUtils {
    public static String join(String first, String separator, String second) {
        return first + separator + second;
    }
}
