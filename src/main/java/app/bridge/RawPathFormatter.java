/*
 * A Kotlin function object that maps a File to its absolute path string; an argument that is not a
 * File makes the cast throw ClassCastException.
 */
package app.bridge;

import java.io.File;

import kotlin.jvm.functions.Function1;

/** Formats a raw folder for the fallback log line: its absolute path. */
public final class RawPathFormatter implements Function1 {
    public final int kind;

    public RawPathFormatter(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        return ((File) obj).getAbsolutePath();
    }
}
