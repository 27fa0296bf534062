package collections;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import tuples.Pair;

public final class MapUtils {
    /** A read-only map of the pairs, in their order. */
    public static Map mapOf(Pair... pairs) {
        LinkedHashMap map = new LinkedHashMap(MapBuilder.mapCapacity(pairs.length));
        MapBuilder.putAll(map, pairs);
        return Collections.unmodifiableMap(map);
    }

    public static Map singleMapOf(Pair pair) {
        return Collections.singletonMap(pair.first, pair.second);
    }

    public static HashMap hashMapOf(Pair... pairs) {
        HashMap map = new HashMap(MapBuilder.mapCapacity(pairs.length));
        MapBuilder.putAll(map, pairs);
        return map;
    }
}
