/*
 * Implements AppRoutingService by forwarding to the service stored in RoutingServiceHolder, which
 * the routing bootstrap fills when such a bean exists. Without a stored service, both lookups
 * return an empty list.
 */
package org.zenritec.dubbo.core;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.zenritec.core.bootstrap.breaker.routing.AppRouting;
import org.zenritec.core.bootstrap.breaker.routing.service.AppRoutingService;
import org.zenritec.core.event.routing.AppRoutingChangedEvent;

/**
 * 服务路由信息接口实现代理 即：管理路由实现对象 {@link AppRoutingService}
 */
public class RoutingServiceDelegate implements AppRoutingService {

    @Override
    public List<AppRouting> getRoutings(String serviceId) {
        AppRoutingService routingService = obtainRoutingService();
        return null != routingService ? routingService.getRoutings(serviceId) : Collections.emptyList();
    }

    @Override
    public List<AppRouting> getSubscribedRoutings(String serviceId, Consumer<AppRoutingChangedEvent> consumer) {
        AppRoutingService routingService = obtainRoutingService();
        // With no service stored, the consumer is never registered, so no routing change events
        // will reach it.
        return null != routingService ? routingService.getSubscribedRoutings(serviceId, consumer)
                                      : Collections.emptyList();
    }

    protected AppRoutingService obtainRoutingService() {
        return RoutingServiceHolder.get();
    }

}
