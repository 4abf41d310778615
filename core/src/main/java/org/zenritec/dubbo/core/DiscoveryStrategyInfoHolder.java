/*
 * Holds the application's AppDiscoveryStrategyInfo in a static AtomicReference that is written
 * once, by the first non-null setDiscoveryStrategyInfo call, and read by get.
 */
package org.zenritec.dubbo.core;

import java.util.concurrent.atomic.AtomicReference;

import org.zenritec.core.bootstrap.discovery.AppDiscoveryStrategyInfo;

public class DiscoveryStrategyInfoHolder {

    private DiscoveryStrategyInfoHolder() {
    }

    static AtomicReference<AppDiscoveryStrategyInfo> holder = new AtomicReference<>();

    public static void setDiscoveryStrategyInfo(AppDiscoveryStrategyInfo discoveryStrategyInfo) {
        holder.compareAndSet(null, discoveryStrategyInfo);
    }

    public static AppDiscoveryStrategyInfo get() {
        return holder.get();
    }

    public static boolean isSet() {
        // True only after a non-null value has been stored; before that, get returns null.
        return holder.get() != null;
    }
}
