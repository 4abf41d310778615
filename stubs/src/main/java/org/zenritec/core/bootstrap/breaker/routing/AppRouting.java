/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.core.bootstrap.breaker.routing;

import java.util.HashMap;
import java.util.Map;

/**
 * One routing rule: a call whose router context holds every condition goes to the instances whose
 * metadata holds every metadata entry. No conditions: every call.
 */
public class AppRouting {

    private Map<String, String> conditions = new HashMap<>();

    private Map<String, String> metadata = new HashMap<>();

    public Map<String, String> getConditions() {
        return conditions;
    }

    public void setConditions(Map<String, String> conditions) {
        this.conditions = conditions;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }
}
