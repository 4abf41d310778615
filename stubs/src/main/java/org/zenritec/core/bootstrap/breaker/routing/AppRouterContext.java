/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.core.bootstrap.breaker.routing;

import java.util.HashMap;
import java.util.Map;

import org.zenritec.commons.util.lang.Strings;

/**
 * The key-values of the current thread's request, which routing conditions match on.
 */
public final class AppRouterContext {

    private static final ThreadLocal<Map<String, String>> KEY_VALUES = ThreadLocal.withInitial(HashMap::new);

    private AppRouterContext() {
    }

    public static void start() {
        KEY_VALUES.set(new HashMap<>());
    }

    public static void end() {
        KEY_VALUES.remove();
    }

    public static void addKeyValues(Map<String, String> keyValues) {
        KEY_VALUES.get().putAll(keyValues);
    }

    public static void addKeyValueIfValueNotEmpty(String key, String value) {
        if (Strings.isNotEmpty(value)) {
            KEY_VALUES.get().put(key, value);
        }
    }

    public static Map<String, String> getKeyValues() {
        return KEY_VALUES.get();
    }
}
