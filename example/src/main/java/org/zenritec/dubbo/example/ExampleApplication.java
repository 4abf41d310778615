/*
 * Boots the example in either role from one main class. Before Spring starts, main() builds the
 * local AppInstance and stores it in the static AppContext. The beans then bind routing.*,
 * discovery.* and example.instances from Spring configuration, and those beans feed the routing
 * and discovery holders.
 */
package org.zenritec.dubbo.example;

import java.util.HashMap;
import java.util.Map;

import org.apache.dubbo.config.spring.context.annotation.EnableDubbo;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;
import org.zenritec.core.application.AppContext;
import org.zenritec.core.application.AppInstance;
import org.zenritec.core.application.AppInstanceManager;
import org.zenritec.core.bootstrap.breaker.routing.AppRoutingInfo;
import org.zenritec.core.bootstrap.discovery.AppDiscoveryStrategyInfo;

/**
 * One app, run as the Greeter provider or as its consumer (example.role). Its own instance is the
 * application dubbo.application.name with the metadata given as system properties instance.*.
 */
@SpringBootApplication
@EnableDubbo
public class ExampleApplication {

    public static void main(String[] args) {
        Map<String, String> metadata = new HashMap<>();
        // Strips the prefix, so -Dinstance.__zone=a becomes metadata __zone=a.
        System.getProperties().stringPropertyNames().stream().filter(key -> key.startsWith("instance."))
              .forEach(key -> metadata.put(key.substring("instance.".length()), System.getProperty(key)));
        // Set before SpringApplication.run, so the instance already exists when the context and
        // its initializers start.
        AppContext.setInstance(new AppInstance(System.getProperty("dubbo.application.name"), metadata));
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    @ConfigurationProperties("routing")
    AppRoutingInfo appRoutingInfo() {
        return new AppRoutingInfo();
    }

    @Bean
    @ConfigurationProperties("discovery")
    AppDiscoveryStrategyInfo appDiscoveryStrategyInfo() {
        return new AppDiscoveryStrategyInfo();
    }

    @Bean
    AppInstanceManager appInstanceManager(Environment environment) {
        // example.instances must be configured: get() on an unbound result throws, and startup
        // fails.
        return new AppInstanceManager(Binder.get(environment)
                                            .bind("example.instances", Bindable.listOf(AppInstance.class)).get());
    }
}
