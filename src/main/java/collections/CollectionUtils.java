package collections;

import functions.UnaryFunction;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class CollectionUtils {
    public static <T> Set<T> copyOf(Collection<? extends T> elements) {
        return new LinkedHashSet<>(elements);
    }

    /**
     * Joins the elements, each passed through transform when there is one; past limit elements
     * (a negative limit has none) the rest shows as "...". A null prefix or postfix is left out.
     */
    public static String joinToString(Iterable<?> elements, CharSequence separator, CharSequence prefix,
            CharSequence postfix, UnaryFunction transform, int limit) {
        StringBuilder builder = new StringBuilder(prefix == null ? "" : prefix);
        int count = 0;
        for (Object element : elements) {
            if (count > 0) {
                builder.append(separator);
            }
            if (limit >= 0 && count == limit) {
                builder.append("...");
                break;
            }
            builder.append(transform == null ? String.valueOf(element) : transform.invoke(element));
            count++;
        }
        return builder.append(postfix == null ? "" : postfix).toString();
    }
}
