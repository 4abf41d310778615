/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.core.bootstrap.breaker.routing;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.zenritec.core.application.AppInstance;

/**
 * The rules of one service, applied to its instances.
 */
public abstract class AbstractAppRouting<T> {

    protected final String serviceId;

    protected final List<AppRouting> routings;

    protected final AppInstance localInstance;

    protected AbstractAppRouting(String serviceId, List<AppRouting> routings, AppInstance localInstance) {
        this.serviceId = serviceId;
        this.routings = routings;
        this.localInstance = localInstance;
    }

    public abstract AppRoutingPredicate<T> predicate(AppRouting routing);

    /**
     * The instances, in order, kept by the first rule whose conditions the router context holds and
     * that keeps one; null when no rule does.
     */
    public List<T> route(List<T> instances) {
        Set<Map.Entry<String, String>> context = AppRouterContext.getKeyValues().entrySet();
        for (AppRouting routing : routings) {
            if (context.containsAll(routing.getConditions().entrySet())) {
                List<T> picked = instances.stream().filter(predicate(routing)).collect(Collectors.toList());
                if (!picked.isEmpty()) {
                    return picked;
                }
            }
        }
        return null;
    }
}
