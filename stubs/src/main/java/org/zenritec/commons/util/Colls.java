/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.commons.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public final class Colls {

    private Colls() {
    }

    public static <K, V> Map<K, V> map() {
        return new HashMap<>();
    }

    public static <K, V> Map<K, V> map(int initialCapacity) {
        return new HashMap<>(initialCapacity);
    }

    /**
     * For example, {a=1, b=2} with ";" and "=" gives "a=1;b=2".
     */
    public static String joinMap(Map<?, ?> map, String entrySeparator, String keyValueSeparator) {
        return map.entrySet().stream().map(e -> e.getKey() + keyValueSeparator + e.getValue())
                  .collect(Collectors.joining(entrySeparator));
    }

    public static boolean emptyColl(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }
}
