/*
 * Reports a failed scan to a PendingResult with an error code chosen by kind, run on the UI thread
 * after FolderPickTask posts it.
 */
package app.bridge;

import android.util.Log;

import channelresults.PendingResult;

public final class ScanErrorNotifier implements Runnable {
    public final int kind;
    public final PendingResult callback;
    public final Exception exception;

    public ScanErrorNotifier(PendingResult callback, Exception exc, int i) {
        this.kind = i;
        this.callback = callback;
        this.exception = exc;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String message;
        switch (kind) {
            case 0:
                // Kinds 0 and 1 pass the exception message, or a fixed fallback text when the
                // message is null.
                callback.error("public_upload_folder_scan_failed", (message = exception.getMessage()) == null ? "Failed to scan selected folder" : message, null);
                break;
            case 1:
                callback.error("video_listening_folder_scan_failed", (message = exception.getMessage()) == null ? "Failed to scan selected folder" : message, null);
                break;
            case 2:
                // Kind 2 and every other kind send a generic error with the full stack trace as
                // details.
                callback.error("UNEXPECTED_ERROR", "Unexpected error", Log.getStackTraceString(exception));
                break;
            default:
                callback.error("UNEXPECTED_ERROR", "Unexpected error", Log.getStackTraceString(exception));
                break;
        }
    }
}
