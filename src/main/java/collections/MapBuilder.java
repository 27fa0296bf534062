package collections;

import java.util.Map;

import tuples.Pair;

public final class MapBuilder {
    /** A hash map capacity that holds this many entries without growing. */
    public static int mapCapacity(int expectedSize) {
        return expectedSize < 3 ? expectedSize + 1 : (int) (expectedSize / 0.75f + 1.0f);
    }

    public static void putAll(Map map, Pair[] pairs) {
        for (Pair pair : pairs) {
            map.put(pair.first, pair.second);
        }
    }
}
