/*
 * Sets two API 31 options on a caller's picture-in-picture params builder, so callers must check
 * the SDK level before calling.
 */
package pipcompat;

import android.app.PictureInPictureParams;

/** Picture-in-picture settings that need API 31. */
public final class PipCompat {
    public static void setAutoEnter(PictureInPictureParams.Builder builder, boolean enabled) {
        builder.setAutoEnterEnabled(enabled);
    }

    public static void setSeamless(PictureInPictureParams.Builder builder) {
        // Seamless resize is always turned on; no method here turns it off.
        builder.setSeamlessResizeEnabled(true);
    }
}
