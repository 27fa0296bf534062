/*
 * A read-only list view over a caller's array: AbstractList builds iteration, equality and hashing
 * from get and size, and add, remove or set throw UnsupportedOperationException, while writes to
 * the array itself show through.
 */
package collectionutils;

import app.bridge.CallbackAdapter;

import java.util.AbstractList;

import kotlin.collections.CollectionsKt;

/** A fixed-size list over an array, whose text shows itself as "(this Collection)". */
public final class BaseCollection extends AbstractList<Object> {
    private final Object[] elements;

    BaseCollection(Object[] elements) {
        this.elements = elements;
    }

    @Override
    public Object get(int index) {
        return elements[index];
    }

    @Override
    public int size() {
        return elements.length;
    }

    @Override
    public String toString() {
        // A limit of -1 prints every element; the test shows that an element which is this list
        // itself is printed as a placeholder instead of recursing.
        return CollectionsKt.joinToString(this, ", ", "[", "]", -1, "...", new CallbackAdapter(this, 2));
    }
}
