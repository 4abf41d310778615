/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.core.application;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.zenritec.commons.util.lang.Strings;

/**
 * Stands in for service discovery: knows the instances it is given.
 */
public class AppInstanceManager {

    private final List<AppInstance> instances;

    public AppInstanceManager(Collection<AppInstance> instances) {
        this.instances = new ArrayList<>(instances);
    }

    /**
     * Null when no known instance has this service id and __instance_id.
     */
    public AppInstance getAppInstance(String serviceId, String instanceId) {
        return instances.stream()
                        .filter(it -> Strings.eqStr(it.getAppServiceId(), serviceId)
                                      && Strings.eqStr(it.getAppMetadata().get("__instance_id"), instanceId))
                        .findFirst().orElse(null);
    }
}
