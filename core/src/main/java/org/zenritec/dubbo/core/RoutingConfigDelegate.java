/*
 * Implements ApplicationRouting by forwarding each query to the AppRoutingInfo stored in
 * RoutingInfoHolder. While nothing is stored, it answers disabled, a null strategy or empty lists,
 * so callers can use it before routing info is registered.
 */
package org.zenritec.dubbo.core;

import java.util.Collections;
import java.util.List;

import org.zenritec.core.bootstrap.breaker.routing.AppRouting;
import org.zenritec.core.bootstrap.breaker.routing.AppRoutingInfo;
import org.zenritec.core.bootstrap.breaker.routing.AppRoutingStrategy;
import org.zenritec.core.bootstrap.breaker.routing.ApplicationRouting;

/**
 * 服务路由基础配置实现代理 即：管理路由实现对象 {@link AppRoutingInfo}
 *
 */
public class RoutingConfigDelegate implements ApplicationRouting {

    @Override
    public boolean isEnabled() {
        AppRoutingInfo routingInfo = obtainRouting();
        return (null != routingInfo) && routingInfo.isEnabled();
    }

    @Override
    public AppRoutingStrategy getStrategy() {
        AppRoutingInfo routingInfo = RoutingInfoHolder.get();
        return null != routingInfo ? routingInfo.getStrategy() : null;
    }

    @Override
    public List<AppRouting> getRoutings() {
        AppRoutingInfo routingInfo = obtainRouting();
        return null != routingInfo ? routingInfo.getRoutings() : Collections.emptyList();
    }

    @Override
    public List<String> getSpecifiedServices() {
        AppRoutingInfo routingInfo = obtainRouting();
        return null != routingInfo ? routingInfo.getSpecifiedServices() : Collections.emptyList();
    }

    /**
     * Lookup hook used by isEnabled, getRoutings and getSpecifiedServices. A null result makes
     * them answer disabled or empty instead of throwing.
     */
    protected AppRoutingInfo obtainRouting() {
        return RoutingInfoHolder.get();
    }

}
