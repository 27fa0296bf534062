package emojifont;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Executor;

/** Stand-in for the emoji2 library (a library's internals, not served as a jar): reads the font from its provider on an executor. */
public final class FontMetadataLoader {
    public final Object lock = new Object();
    public Executor executor;
    private final Context context;
    private final String authority;

    public FontMetadataLoader(Context context, String authority) {
        this.context = context;
        this.authority = authority;
    }

    public void load(FontLoadCallback callback) {
        Executor target;
        synchronized (lock) {
            target = executor;
        }
        // A null executor throws here, while emoji2's loader makes its own background executor
        // when none was set.
        target.execute(() -> {
            try (InputStream input = context.getContentResolver().openInputStream(Uri.parse("content://" + authority))) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                kotlin.io.ByteStreamsKt.copyTo(input, bytes, 8192);
                callback.onLoaded(bytes.toByteArray());
            } catch (Throwable throwable) {
                callback.onFailed(throwable);
            }
        });
    }
}
