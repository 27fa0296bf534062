/*
 * An immutable record of one media file: the listing code sets every field once in the
 * constructor, and readers use the fields directly.
 */
package app.bridge;

import android.net.Uri;

/** One listed media file: where to read it, its name, size, lowercased extension and base name. */
public final class MediaEntry {
    public final Uri uri;
    public final String name;
    public final long size;
    public final String extension;
    /**
     * DirectoryLookup lowercases this with Locale.ROOT while name keeps the file's own casing, so
     * compare base names rather than names when case must not matter.
     */
    public final String baseName;
    /** A raw file path when the file was found on disk, else null and the uri is read. */
    public final String path;

    public MediaEntry(Uri uri, String name, long size, String extension, String baseName, String path) {
        this.uri = uri;
        this.name = name;
        this.size = size;
        this.extension = extension;
        this.baseName = baseName;
        this.path = path;
    }
}
