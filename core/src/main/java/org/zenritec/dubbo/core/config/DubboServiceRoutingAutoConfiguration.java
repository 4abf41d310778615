/*
 * Spring Boot auto-configuration built on the inherited configurer: the AppRoutingInfo bean comes
 * in through the constructor, and the override marks the inherited bootstrap factory method as a
 * @Bean.
 */
package org.zenritec.dubbo.core.config;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.zenritec.core.bootstrap.breaker.routing.AppRoutingInfo;
import org.zenritec.dubbo.core.bootstrap.DubboServiceRoutingBootstrap;

/**
 * Stores the application's routing info and registers the bootstrap that fills the other holders.
 */
@AutoConfiguration
public class DubboServiceRoutingAutoConfiguration extends DubboServiceRoutingConfigurer {

    public DubboServiceRoutingAutoConfiguration(AppRoutingInfo appRoutingInfo) {
        super(appRoutingInfo);
        // init() runs during construction, before Spring calls the bean method.
        init();
    }

    @Bean
    @Override
    public DubboServiceRoutingBootstrap dubboServiceRoutingBootstrap() {
        return super.dubboServiceRoutingBootstrap();
    }
}
