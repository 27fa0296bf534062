package webviewbridge;

/** Stand-in for the WebView plug-in's generated bridge (a library's internals, not served as a jar): the native WebView client, with the API it reports through. */
public final class WebViewClientHost {
    public final ClientApi api;

    public WebViewClientHost(ClientApi api) {
        this.api = api;
    }
}
