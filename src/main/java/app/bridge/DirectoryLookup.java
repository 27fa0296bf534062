/*
 * Scans one folder, without going into subfolders, and turns each regular file whose extension is
 * in the wanted set into a MediaEntry with a file Uri, its size, its lowercased base name and its
 * absolute path.
 */
package app.bridge;

import android.net.Uri;

import com.pelmebex.echovocab.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Lists the files directly in a raw folder whose extension is wanted; unreadable gives empty. */
public final class DirectoryLookup {
    public final int kind;
    public final MainActivity activity;
    public final Set<String> wantedExtensions;

    public DirectoryLookup(MainActivity mainActivity, int i, Set<String> wantedExtensions) {
        this.kind = i;
        this.activity = mainActivity;
        this.wantedExtensions = wantedExtensions;
    }

    public final List<MediaEntry> apply(File directory) {
        ArrayList<MediaEntry> entries = new ArrayList<>();
        File[] children = directory.listFiles();
        // listFiles gives null when the folder is missing, is not a directory or cannot be read,
        // so the caller gets an empty list instead of an exception.
        if (children == null) {
            return entries;
        }
        for (File file : children) {
            String extension = MainActivity.extensionOf(file.getName());
            // Subfolders are skipped even when their name ends in a wanted extension, and the
            // match is exact, so the set must hold extensions in the same form extensionOf
            // returns.
            if (file.isFile() && wantedExtensions.contains(extension)) {
                // Locale.ROOT makes lowercasing the same under every device locale, so "SONG.mp3"
                // always gives "song".
                String base = MainActivity.stripExtension(file.getName()).toLowerCase(Locale.ROOT);
                entries.add(new MediaEntry(Uri.fromFile(file), file.getName(), file.length(), extension, base, file.getAbsolutePath()));
            }
        }
        return entries;
    }
}
