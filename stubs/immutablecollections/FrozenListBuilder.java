package immutablecollections;

import java.util.ArrayList;

/** Stand-in for the media player library (a library's internals, not served as a jar): collects elements, then builds a read-only list of them. */
public final class FrozenListBuilder {
    private final ArrayList<Object> items = new ArrayList<>();

    public FrozenListBuilder add(Object item) {
        items.add(item);
        return this;
    }

    public FrozenList build() {
        return new FrozenList(items.toArray());
    }
}
