/*
 * Writes a batch of string values into one private SharedPreferences file in a single edit.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class PreferenceWriter {
    /** Writes the values into the private SharedPreferences file of that name. */
    public static void store(Context context, String name, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit writes synchronously and its boolean result is dropped; keys that are not in the
        // map stay as they were.
        editor.commit();
    }
}
