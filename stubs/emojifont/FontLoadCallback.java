package emojifont;

import emojicallbacks.LoaderCallback;

import java.util.concurrent.ThreadPoolExecutor;

/** Stand-in for the emoji2 library (a library's internals, not served as a jar): reports the load, then ends its executor. */
public final class FontLoadCallback implements LoaderCallback {
    private final LoaderCallback callback;
    private final ThreadPoolExecutor executor;

    public FontLoadCallback(LoaderCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onLoaded(byte[] font) {
        try {
            callback.onLoaded(font);
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public void onFailed(Throwable throwable) {
        try {
            callback.onFailed(throwable);
        } finally {
            executor.shutdown();
        }
    }
}
