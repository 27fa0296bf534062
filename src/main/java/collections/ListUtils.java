package collections;

import java.util.Collections;

public final class ListUtils {
    public static final Object EMPTY = Collections.emptyList();
}
