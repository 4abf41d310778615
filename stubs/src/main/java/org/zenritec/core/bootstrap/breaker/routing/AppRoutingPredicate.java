/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.core.bootstrap.breaker.routing;

import java.util.Map;
import java.util.function.Predicate;

/**
 * True for an instance whose metadata holds every metadata entry of the rule.
 */
public abstract class AppRoutingPredicate<T> implements Predicate<T> {

    private final AppRouting routing;

    protected AppRoutingPredicate(AppRouting routing) {
        this.routing = routing;
    }

    public abstract Map<String, String> getMetadata(T instance);

    @Override
    public boolean test(T instance) {
        return getMetadata(instance).entrySet().containsAll(routing.getMetadata().entrySet());
    }
}
