package app.bridge;

import channelresults.PendingResult;

import com.pelmebex.echovocab.MainActivity;

import java.util.HashMap;

/**
 * Delivers a folder scan map to the pending result; FolderPickTask posts it on the UI thread.
 */
public final class ScanResultNotifier implements Runnable {
    public final int kind;
    public final PendingResult callback;
    public final HashMap result;

    public ScanResultNotifier(PendingResult callback, HashMap map, int i) {
        this.kind = i;
        this.callback = callback;
        this.result = map;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        PendingResult callback = this.callback;
        HashMap map = this.result;
        // Both kinds behave the same; the map is passed unchanged.
        switch (i) {
            case 0:
                MainActivity.Companion.getClass();
                callback.success(map);
                break;
            default:
                MainActivity.Companion.getClass();
                callback.success(map);
                break;
        }
    }
}
