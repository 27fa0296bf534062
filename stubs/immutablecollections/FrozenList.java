package immutablecollections;

/** Stand-in for the media player library (a library's internals, not served as a jar): a read-only list. */
public final class FrozenList extends FrozenCollection {
    FrozenList(Object[] items) {
        super(items);
    }
}
