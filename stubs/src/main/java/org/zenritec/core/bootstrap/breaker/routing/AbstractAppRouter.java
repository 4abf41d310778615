/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.core.bootstrap.breaker.routing;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.zenritec.commons.util.Colls;
import org.zenritec.core.application.AppContext;
import org.zenritec.core.bootstrap.breaker.routing.service.AppRoutingService;

public abstract class AbstractAppRouter<T> {

    private final AppRoutingService routingService;

    private final ApplicationRouting routing;

    private final AppContext appContext;

    protected AbstractAppRouter(AppRoutingService routingService, ApplicationRouting routing, AppContext appContext) {
        this.routingService = routingService;
        this.routing = routing;
        this.appContext = appContext;
    }

    public AppContext getAppContext() {
        return appContext;
    }

    public abstract Map<String, String> getMetadata(T instance);

    public abstract AbstractAppRouting<T> newAppRouting(String serviceId, List<AppRouting> routings);

    public abstract int getWeight(T instance);

    /**
     * Narrows the instances of a service with its rules, or with the configured rules when it has
     * none; when no rule picks an instance, the strategy decides.
     */
    public List<T> doRoute(String serviceId, List<T> instances) {
        List<String> specifiedServices = routing.getSpecifiedServices();
        if (!routing.isEnabled() || (!Colls.emptyColl(specifiedServices) && !specifiedServices.contains(serviceId))) {
            return instances;
        }
        List<AppRouting> routings = routingService.getRoutings(serviceId);
        List<T> picked = newAppRouting(serviceId, Colls.emptyColl(routings) ? routing.getRoutings() : routings)
                .route(instances);
        if (picked != null) {
            return picked;
        }
        return routing.getStrategy() == AppRoutingStrategy.STRICT ? Collections.emptyList() : instances;
    }
}
