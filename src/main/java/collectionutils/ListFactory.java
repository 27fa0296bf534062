/*
 * The public way to build BaseCollection lists, whose constructor is package-private.
 */
package collectionutils;

import java.util.List;

public final class ListFactory {
    /** A list over the given elements: the array itself, not a copy. */
    public static List<Object> listOf(Object... elements) {
        return new BaseCollection(elements);
    }
}
