package collections;

import java.util.Arrays;
import java.util.List;

public final class ListBuilder {
    public static List<Object> listOf(Object... elements) {
        return Arrays.asList(elements);
    }
}
