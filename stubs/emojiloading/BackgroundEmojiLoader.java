package emojiloading;

import android.content.Context;

/** Stand-in for the emoji2 library (a library's internals, not served as a jar): the loader that runs off the UI thread. */
public final class BackgroundEmojiLoader {
    public final Context context;

    public BackgroundEmojiLoader(Context context) {
        this.context = context;
    }
}
