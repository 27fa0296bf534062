package io;

import android.os.Environment;

import java.io.Closeable;

public final class Closeables {
    /** Closes after a failure; an error while closing is kept as suppressed by the first one. */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
