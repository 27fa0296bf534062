package emojicallbacks;

/** Stand-in for the emoji2 library (a library's internals, not served as a jar): told how a font load ended. */
public interface LoaderCallback {
    void onLoaded(byte[] font);

    void onFailed(Throwable throwable);
}
