/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.core.bootstrap.breaker.routing.service;

import java.util.List;
import java.util.function.Consumer;

import org.zenritec.core.bootstrap.breaker.routing.AppRouting;
import org.zenritec.core.event.routing.AppRoutingChangedEvent;

/**
 * Gives the routing rules of a service.
 */
public interface AppRoutingService {

    List<AppRouting> getRoutings(String serviceId);

    List<AppRouting> getSubscribedRoutings(String serviceId, Consumer<AppRoutingChangedEvent> consumer);
}
