/*
 * Reads the current window insets from the context's WindowManager and returns them as an
 * InsetsWrapper, through one shared instance.
 */
package app.window;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;

import viewcompat.InsetsWrapper;

public final class WindowInsetsProvider {
    public static final WindowInsetsProvider INSTANCE = new WindowInsetsProvider();

    public final InsetsWrapper getCurrentInsets(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        WindowInsets windowInsets = context.getSystemService(WindowManager.class)
                        .getCurrentWindowMetrics().getWindowInsets();
        Intrinsics.checkNotNullExpressionValue(windowInsets, "context.getSystemService\u2026indowMetrics.windowInsets");
        // The second argument is null, so no view is passed to the conversion.
        return InsetsWrapper.fromWindowInsets(windowInsets, null);
    }
}
