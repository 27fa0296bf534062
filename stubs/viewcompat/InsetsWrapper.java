package viewcompat;

import android.view.View;
import android.view.WindowInsets;

/** Stand-in for androidx core's window insets wrapper (not served as a jar): it holds the insets. */
public final class InsetsWrapper {
    public final WindowInsets insets;

    private InsetsWrapper(WindowInsets insets) {
        this.insets = insets;
    }

    public static InsetsWrapper fromWindowInsets(WindowInsets insets, View view) {
        // The view is ignored here; androidx copies an attached view's root insets into the
        // wrapper.
        return new InsetsWrapper(insets);
    }
}
