/*
 * On each context refresh, copies Spring beans into the static holders that the delegates read:
 * the optional AppRoutingService, the AppInstanceManager and the AppDiscoveryStrategyInfo. The
 * holders keep their first non-null value, so a later refresh, such as that of a second context,
 * does not replace what was stored. It runs at highest precedence, ahead of lower-priority ordered
 * refresh listeners.
 */
package org.zenritec.dubbo.core.bootstrap;

import org.slf4j.Logger;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.Ordered;
import org.springframework.lang.NonNull;
import org.zenritec.commons.logging.SmartSlf4jLoggerFactory;
import org.zenritec.commons.util.spring.Springs;
import org.zenritec.core.application.AppInstanceManager;
import org.zenritec.core.bootstrap.breaker.routing.service.AppRoutingService;
import org.zenritec.core.bootstrap.discovery.AppDiscoveryStrategyInfo;
import org.zenritec.dubbo.core.AppInstanceManagerHolder;
import org.zenritec.dubbo.core.DiscoveryStrategyInfoHolder;
import org.zenritec.dubbo.core.RoutingServiceHolder;

/**
 * Dubbo 服务路由 Bootstrap，加载路由策略信息
 *
 */
public class DubboServiceRoutingBootstrap implements ApplicationListener<ContextRefreshedEvent>, Ordered {

    protected final Logger log = SmartSlf4jLoggerFactory.getLogger(this.getClass());

    @Override
    public void onApplicationEvent(@NonNull ContextRefreshedEvent contextRefreshedEvent) {
        ApplicationContext applicationContext = contextRefreshedEvent.getApplicationContext();

        // 从 Spring 中尝试注入：AppRoutingService 实例对象
        ObjectProvider<AppRoutingService> provider = Springs.getBeanProvider(applicationContext,
                                                                             AppRoutingService.class);
        // getIfAvailable gives null when no bean exists, which makes routing optional; the routing
        // delegate then answers with empty lists.
        AppRoutingService routingService = provider.getIfAvailable();
        if (routingService != null) {
            RoutingServiceHolder.set(routingService);
        } else {
            log.info("Service routing is not enabled.");
        }

        // 注入 AppInstanceManager
        AppInstanceManager appInstanceManager = this.obtainAppInstanceManager(applicationContext);
        AppInstanceManagerHolder.set(appInstanceManager);

        // 注入 AppDiscoveryStrategyInfo
        AppDiscoveryStrategyInfo appDiscoveryStrategyInfo = Springs.getBean(applicationContext,AppDiscoveryStrategyInfo.class);
        DiscoveryStrategyInfoHolder.setDiscoveryStrategyInfo(appDiscoveryStrategyInfo);
    }

    @Override
    public int getOrder() {
        return Ordered.HIGHEST_PRECEDENCE;
    }

    /**
     * 从 Spring 容器中获取 AppInstanceManager 实例
     *
     * @param applicationContext 容器
     *
     * @return 对象
     */
    protected AppInstanceManager obtainAppInstanceManager(ApplicationContext applicationContext) {
        // ApplicationContext.getBean throws when no matching bean exists, so a missing manager
        // aborts this listener before the discovery info is stored.
        return applicationContext.getBean(AppInstanceManager.class);
    }

}
