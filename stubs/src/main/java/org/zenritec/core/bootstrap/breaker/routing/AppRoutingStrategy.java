/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.core.bootstrap.breaker.routing;

public enum AppRoutingStrategy {
    /** No rule picks an instance: all instances. */
    FALLBACK,
    /** No rule picks an instance: none. */
    STRICT
}
