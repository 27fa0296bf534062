/*
 * Runs a folder scan on the calling thread and posts the outcome to the activity's UI thread. Kind
 * 0 calls scanPublicUpload and any other kind calls scanVideoFolder. The same kind goes to
 * ScanResultNotifier and ScanErrorNotifier, which is how each failure gets its own error code.
 */
package app.bridge;

import android.net.Uri;
import android.util.Log;

import channelresults.PendingResult;

import com.pelmebex.echovocab.MainActivity;

import java.util.HashMap;

/** Scans a picked folder off the UI thread and reports the result back on it. */
public final class FolderPickTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final PendingResult callback;
    public final Uri uri;

    public FolderPickTask(MainActivity mainActivity, Uri uri, PendingResult callback, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.uri = uri;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                try {
                    HashMap hashMapScanPublicUpload = activity.scanPublicUpload(uri);
                    activity.runOnUiThread(new ScanResultNotifier(callback, hashMapScanPublicUpload, 0));
                } catch (Exception e) {
                    Log.d("LPV2", "[PublicUpload] android.pick.failed error=" + e.getMessage());
                    activity.runOnUiThread(new ScanErrorNotifier(callback, e, 0));
                }
                break;
            default:
                try {
                    HashMap hashMapScanVideoFolder = activity.scanVideoFolder(uri);
                    activity.runOnUiThread(new ScanResultNotifier(callback, hashMapScanVideoFolder, 1));
                } catch (Exception e2) {
                    Log.d("LPV2", "[VideoListening] android.pick_folder.failed error=" + e2.getMessage());
                    activity.runOnUiThread(new ScanErrorNotifier(callback, e2, 1));
                }
                break;
        }
    }
}
