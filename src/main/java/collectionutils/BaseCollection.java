package collectionutils;

import app.bridge.CallbackAdapter;

import collections.CollectionUtils;

import java.util.AbstractList;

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
        return CollectionUtils.joinToString(this, ", ", "[", "]", new CallbackAdapter(this, 2), -1);
    }
}
