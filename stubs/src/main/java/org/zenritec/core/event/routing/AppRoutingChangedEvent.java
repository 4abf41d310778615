/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.core.event.routing;

public class AppRoutingChangedEvent {
}
