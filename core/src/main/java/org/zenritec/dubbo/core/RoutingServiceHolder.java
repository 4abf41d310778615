/*
 * Static holder for the AppRoutingService found at context refresh. Only the first non-null set is
 * kept, and get returns null before that.
 */
package org.zenritec.dubbo.core;

import java.util.concurrent.atomic.AtomicReference;

import org.zenritec.core.bootstrap.breaker.routing.service.AppRoutingService;

public class RoutingServiceHolder {

    private RoutingServiceHolder(){
    }

    static AtomicReference<AppRoutingService> holder = new AtomicReference<>();

    public static void set(AppRoutingService routingService){
        holder.compareAndSet(null,routingService);
    }

    public static AppRoutingService get(){
        return holder.get();
    }
}
