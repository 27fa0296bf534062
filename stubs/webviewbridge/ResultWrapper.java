package webviewbridge;

/** Stand-in for the WebView plug-in's generated bridge (a library's internals, not served as a jar): a callback's result as the Kotlin code receives it. */
public final class ResultWrapper {
    public final Object value;

    public ResultWrapper(Object value) {
        this.value = value;
    }
}
