package util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
    /** Copies the whole input to the output through a buffer of the given size. */
    public static long copy(InputStream input, OutputStream output, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        long total = 0;
        for (int read; (read = input.read(buffer)) >= 0; total += read) {
            output.write(buffer, 0, read);
        }
        return total;
    }
}
