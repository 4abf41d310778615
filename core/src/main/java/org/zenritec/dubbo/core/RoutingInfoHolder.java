/*
 * Static one-time slot for the application's AppRoutingInfo. set stores only while the slot is
 * empty, so the first non-null value stays, and get returns null until then.
 */
package org.zenritec.dubbo.core;

import java.util.concurrent.atomic.AtomicReference;

import org.zenritec.core.bootstrap.breaker.routing.AppRoutingInfo;

public class RoutingInfoHolder {

    private RoutingInfoHolder(){
    }

    static AtomicReference<AppRoutingInfo> holder = new AtomicReference<>();

    public static void set(AppRoutingInfo routingInfo){
        holder.compareAndSet(null,routingInfo);
    }

    public static AppRoutingInfo get(){
        return holder.get();
    }
}
