package collections;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SetUtils {
    /** A read-only set of the elements, in their order. */
    @SafeVarargs
    public static <T> Set<T> setOf(T... elements) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(elements)));
    }

    public static <T> Set<T> union(Collection<? extends T> first, Collection<? extends T> second) {
        LinkedHashSet<T> set = new LinkedHashSet<>(first);
        set.addAll(second);
        return set;
    }
}
