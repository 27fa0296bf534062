package immutablecollections;

import java.util.AbstractList;
import java.util.Collection;

/** Stand-in for the media player library (a library's internals, not served as a jar): a read-only copy of a collection. */
public class FrozenCollection extends AbstractList<Object> {
    private final Object[] items;

    FrozenCollection(Object[] items) {
        this.items = items;
    }

    public static FrozenCollection copyOf(Collection<?> items) {
        return new FrozenCollection(items.toArray());
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
