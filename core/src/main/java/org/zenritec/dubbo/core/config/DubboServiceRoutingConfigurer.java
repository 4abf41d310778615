/*
 * Base for configuration classes that register routing. It keeps the AppRoutingInfo passed by a
 * subclass, publishes it to RoutingInfoHolder in init, and creates the bootstrap through an
 * overridable factory method.
 */
package org.zenritec.dubbo.core.config;

import org.zenritec.core.bootstrap.breaker.routing.AppRoutingInfo;
import org.zenritec.dubbo.core.RoutingInfoHolder;
import org.zenritec.dubbo.core.bootstrap.DubboServiceRoutingBootstrap;

public abstract class DubboServiceRoutingConfigurer {
    // 服务路由基础信息
    private AppRoutingInfo appRoutingInfo;

    protected DubboServiceRoutingConfigurer(AppRoutingInfo appRoutingInfo) {
        this.appRoutingInfo = appRoutingInfo;
    }

    protected DubboServiceRoutingBootstrap dubboServiceRoutingBootstrap() {
        return obtainDubboServiceRoutingBootstrap();
    }

    protected DubboServiceRoutingConfigurer init() {
        // Only the first init with non-null info takes effect across all instances, since the
        // holder keeps its first non-null value.
        RoutingInfoHolder.set(appRoutingInfo);
        return this;
    }

    protected DubboServiceRoutingBootstrap obtainDubboServiceRoutingBootstrap() {
        return new DubboServiceRoutingBootstrap();
    }

}
