/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.core.bootstrap.breaker.routing;

import java.util.List;

public interface ApplicationRouting {

    boolean isEnabled();

    /** What to do when no rule picks an instance; null means FALLBACK. */
    AppRoutingStrategy getStrategy();

    /** The configured rules, used for a service that has no rules of its own. */
    List<AppRouting> getRoutings();

    /** When not empty, only these services are routed. */
    List<String> getSpecifiedServices();
}
