/*
 * Finds and reads the file-backend copy of the secure config store, where a System property of the
 * same name takes precedence over the external file.
 */
package common;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import kotlin.text.Charsets;

import storage.ExternalStorage;

public final class ConfigFiles {
    /** The system property of that name, else the external .SystemConfig/<name> file, else null. */
    public static String read(String name) throws Exception {
        String value = System.getProperty(name);
        // An empty property counts as unset, so the external file is checked next.
        if (value != null && !value.isEmpty()) {
            return value;
        }
        // Without mounted external storage the file is never tried, so only the property can
        // supply a value.
        if (!ExternalStorage.isExternalStorageAvailable()) {
            return null;
        }
        File file = file(name);
        // A missing path or a directory gives null; read errors propagate as exceptions to the
        // caller.
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), Charsets.UTF_8) : null;
    }

    /** Where the external copy of the config of that name is kept: .SystemConfig/<name>. */
    public static File file(String name) {
        return new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + name);
    }
}
