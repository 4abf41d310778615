/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.core.tracer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for a tracer: the baggage of the current thread's trace.
 */
public class TracerBridge {

    private final ThreadLocal<Map<String, String>> baggage = ThreadLocal.withInitial(HashMap::new);

    public Map<String, String> getBaggage() {
        return Collections.unmodifiableMap(baggage.get());
    }

    public void inject(Map<String, String> values) {
        baggage.get().putAll(values);
    }
}
