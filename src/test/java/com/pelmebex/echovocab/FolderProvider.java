/*
 * Serves a folder on disk as a content provider for tests. serve registers it under an authority,
 * and it is reached through document, tree and children URIs whose last segment names a file under
 * root. query has two modes: with any selection it lists args[0] under root as fixed four-column
 * rows numbered from 1; otherwise it answers one row per file for the requested projection. That
 * is either the single document, or every entry of root when the path ends in /children. getType
 * maps extensions to MIME types through TYPES, openFile opens the same file read-only, and setting
 * failing makes every query throw.
 */
package com.pelmebex.echovocab;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * A documents provider for tests, serving a folder on disk: tree and document ids are file names
 * under it ("root" is the folder), and a "relative_path=?" query lists a subfolder as MediaStore
 * rows with ids 1, 2...
 */
public class FolderProvider extends ContentProvider {
    /**
     * Only these four extensions get a type; any other, such as ".mkv", maps to null.
     */
    private static final Map<String, String> TYPES = Map.of(".srt", "application/x-subrip", ".mp4", "video/mp4",
            ".mp3", "audio/mpeg", ".txt", "text/plain");
    /**
     * Assigned after the provider is created, so it is only set once serve has returned.
     */
    File root;
    boolean failing;

    static FolderProvider serve(String authority, File root) {
        // create(authority) registers this instance, so resolver calls on that authority reach it.
        FolderProvider provider = Robolectric.buildContentProvider(FolderProvider.class).create(authority).get();
        provider.root = root;
        root.mkdirs();
        return provider;
    }

    static Uri tree(String authority) {
        return DocumentsContract.buildTreeDocumentUri(authority, "root");
    }

    static File write(File folder, String name, String text) throws Exception {
        folder.mkdirs();
        return Files.write(new File(folder, name).toPath(), text.getBytes()).toFile();
    }

    private File fileOf(Uri uri) {
        // The id "root" means the folder itself; any other id is taken as a file name under root.
        String id = uri.getLastPathSegment();
        return id.equals("root") ? root : new File(root, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (failing) {
            throw new IllegalStateException("provider unavailable");
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        // Any non-null selection takes this branch. The selection text is not checked, and the row
        // layout ignores the projection, so callers must ask for id, name, size and relative path
        // in that order. Example: args[0] "Movies/empty" holding a 5-byte movie.mp4 gives the row
        // {1, "movie.mp4", 5, "Movies/empty"}.
        if (selection != null) {
            File[] files = new File(root, args[0]).listFiles();
            // listFiles returns null for a missing folder, which yields an empty cursor.
            for (int i = 0; files != null && i < files.length; i++) {
                cursor.addRow(new Object[]{i + 1, files[i].getName(), files[i].length(), args[0]});
            }
            return cursor;
        }
        boolean children = uri.getPath().endsWith("/children");
        File[] files = children ? root.listFiles() : new File[]{fileOf(uri)};
        // Sorting by path keeps row order stable, so tests can rely on e1.mp4 coming before
        // e2.mkv.
        Arrays.sort(files);
        for (File file : files) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case DocumentsContract.Document.COLUMN_DOCUMENT_ID: row[i] = file.getName(); break;
                    case OpenableColumns.DISPLAY_NAME: row[i] = file.getName(); break;
                    case OpenableColumns.SIZE: row[i] = file.length(); break;
                    case DocumentsContract.Document.COLUMN_MIME_TYPE:
                        // Directories report the document-directory type so callers can tell them
                        // apart; files go through getType.
                        row[i] = file.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : getType(Uri.fromFile(file));
                        break;
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        // Names without a dot get no type. Otherwise the extension from MainActivity.extensionOf
        // picks the entry, so "clip.mp4" gives "video/mp4".
        return name.contains(".") ? TYPES.get(MainActivity.extensionOf(name)) : null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored; files are always opened read-only.
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        // No setup is needed here, because serve assigns the state afterwards.
        return true;
    }

    /**
     * Writes are not supported: nothing is stored, insert answers null and the counts are zero.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
