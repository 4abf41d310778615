/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.core.tracer;

public final class TracerBridgeFactory {

    private static final TracerBridge TRACER_BRIDGE = new TracerBridge();

    private TracerBridgeFactory() {
    }

    public static TracerBridge getTracerBridge() {
        return TRACER_BRIDGE;
    }
}
