/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.core.bootstrap.breaker.routing;

import java.util.ArrayList;
import java.util.List;

/**
 * Routing settings.
 */
public class AppRoutingInfo implements ApplicationRouting {

    private boolean enabled;

    private AppRoutingStrategy strategy;

    private List<AppRouting> routings = new ArrayList<>();

    private List<String> specifiedServices = new ArrayList<>();

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public AppRoutingStrategy getStrategy() {
        return strategy;
    }

    public void setStrategy(AppRoutingStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public List<AppRouting> getRoutings() {
        return routings;
    }

    public void setRoutings(List<AppRouting> routings) {
        this.routings = routings;
    }

    @Override
    public List<String> getSpecifiedServices() {
        return specifiedServices;
    }

    public void setSpecifiedServices(List<String> specifiedServices) {
        this.specifiedServices = specifiedServices;
    }
}
