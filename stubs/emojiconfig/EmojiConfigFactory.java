package emojiconfig;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import emojifont.FontEmojiConfig;
import emojifont.FontMetadataLoader;

/** Stand-in for the emoji2 library (a library's internals, not served as a jar): finds the device's emoji font provider. */
public final class EmojiConfigFactory {
    public static final String ACTION = "androidx.content.action.LOAD_EMOJI_FONT";

    /** A config on the first provider that answers the emoji font action, or null when none does. */
    public static FontEmojiConfig create(Context context) {
        for (ResolveInfo info : context.getPackageManager().queryIntentContentProviders(new Intent(ACTION), 0)) {
            // Any provider is taken here; emoji2's default config accepts only providers that
            // belong to system apps.
            if (info.providerInfo != null) {
                return new FontEmojiConfig(new FontMetadataLoader(context, info.providerInfo.authority));
            }
        }
        return null;
    }
}
