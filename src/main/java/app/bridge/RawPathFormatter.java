package app.bridge;

import functions.UnaryFunction;

import java.io.File;

/** Formats a raw folder for the fallback log line: its absolute path. */
public final class RawPathFormatter implements UnaryFunction {
    public final int kind;

    public RawPathFormatter(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        return ((File) obj).getAbsolutePath();
    }
}
