/*
 * Delivers a finished scan map to a PendingResult as success, after FolderPickTask posts it to the
 * UI thread.
 */
package app.bridge;

import channelresults.PendingResult;

import java.util.HashMap;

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
        // Every kind sends the map unchanged; kind does not alter the outcome.
        switch (kind) {
            case 0:
                callback.success(result);
                break;
            default:
                callback.success(result);
                break;
        }
    }
}
