package app.window;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

import nullcheck.NullChecks;

import viewcompat.InsetsWrapper;

public final class WindowInsetsProvider {
    public static final WindowInsetsProvider INSTANCE = new WindowInsetsProvider();

    /**
     * Reads insets of the current window; getCurrentWindowMetrics needs API level 30, so callers
     * must guard older devices.
     */
    public final InsetsWrapper getCurrentInsets(Context context) {
        NullChecks.checkParameter("context", context);
        WindowInsets windowInsets = context.getSystemService(WindowManager.class)
                        .getCurrentWindowMetrics().getWindowInsets();
        NullChecks.checkExpression("context.getSystemService\u2026indowMetrics.windowInsets", windowInsets);
        return InsetsWrapper.fromWindowInsets(windowInsets, null);
    }
}
