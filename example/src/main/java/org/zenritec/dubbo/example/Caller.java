/*
 * Runs when example.role=consumer, once the application has started, and sends Greeter calls
 * through the routers with alternating attachments. Each printed line shows which instance
 * answered.
 */
package org.zenritec.dubbo.example;

import java.util.Map;

import org.apache.dubbo.config.annotation.DubboReference;
import org.apache.dubbo.rpc.RpcContext;
import org.apache.dubbo.rpc.RpcException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;
import org.zenritec.core.bootstrap.breaker.routing.AppRouterContext;

/**
 * Makes example.calls calls at start, every second one with the attachments example.attachments,
 * and prints who answered each. Each call is one request with its own router context.
 */
@Component
@ConditionalOnProperty(name = "example.role", havingValue = "consumer")
public class Caller implements ApplicationRunner {

    /**
     * Round robin picks among the invokers the routers leave, so the answering instance can only
     * change from call to call while several remain.
     */
    @DubboReference(loadbalance = "roundrobin")
    private Greeter greeter;

    @Autowired
    private Environment environment;

    @Value("${example.calls:6}")
    private int calls;

    @Override
    public void run(ApplicationArguments args) {
        Map<String, String> attachments = Binder.get(environment)
                                                .bind("example.attachments", Bindable.mapOf(String.class, String.class))
                                                .orElse(Map.of());
        for (int i = 1; i <= calls; i++) {
            // Even-numbered calls send the attachments and odd ones send an empty map; with the
            // default of 6 calls, calls 2, 4 and 6 carry them.
            Map<String, String> sent = i % 2 == 0 ? attachments : Map.of();
            AppRouterContext.start();
            try {
                // The client attachments are set right before the call, inside the freshly started
                // router context.
                RpcContext.getClientAttachment().setAttachments(sent);
                System.out.println("call " + i + " " + sent + " answered by " + greeter.greet("call " + i));
            } catch (RpcException e) {
                System.out.println("call " + i + " " + sent + " failed: " + e.getMessage());
            } finally {
                // The context is ended whether the call succeeded or threw, so nothing from this
                // call carries into the next one on this thread.
                AppRouterContext.end();
            }
        }
    }
}
