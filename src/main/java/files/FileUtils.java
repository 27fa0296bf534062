package files;

import java.io.File;

public final class FileUtils {
    /** Deletes a file or a folder with all it holds; true when all of it is gone. */
    public static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        boolean deleted = true;
        if (children != null) {
            for (File child : children) {
                deleted &= deleteRecursively(child);
            }
        }
        return (file.delete() || !file.exists()) && deleted;
    }
}
