package pigeonerrors;

import android.util.Log;

/** Stand-in for the WebView plug-in's generated bridge (a library's internals, not served as a jar): reports a callback that could not be made to the log. */
public final class ErrorReports {
    public static void report(String code, String message, Object details) {
        Log.e("WebViewBridge", code + ": " + message + " " + details);
    }
}
