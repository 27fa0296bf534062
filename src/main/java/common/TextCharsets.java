package common;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class TextCharsets {
    public static final Charset charset = StandardCharsets.UTF_8;
}
