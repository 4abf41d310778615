/*
 * Provider side of the example, active only when example.role=provider; each reply names the
 * instance and zone that served it.
 */
package org.zenritec.dubbo.example;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.apache.dubbo.config.annotation.DubboService;
import org.apache.dubbo.rpc.RpcContext;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.zenritec.core.application.AppContext;

/**
 * Answers with its instance id, its zone and the dubbo.tag it received, after example.delay ms.
 */
@DubboService
@ConditionalOnProperty(name = "example.role", havingValue = "provider")
public class GreeterService implements Greeter {

    @Value("${example.delay:0}")
    private long delay;

    @Override
    public String greet(String name) {
        // Reads the dubbo.tag attachment from the current server-side invocation; it is null when
        // none arrived.
        String tag = RpcContext.getServiceContext().getInvocation().getAttachment("dubbo.tag");
        System.out.println("greet(" + name + ") received dubbo.tag=" + tag);
        // parkNanos may return early, so the pause is at most example.delay ms, and none at the
        // default of 0.
        LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(delay));
        // AppContext must hold an instance here, or getInstance() returns null and this line
        // throws.
        return AppContext.getInstance().getAppMetadata().get("__instance_id") + " (zone " + AppContext.getZone()
               + ", dubbo.tag " + tag + ")";
    }
}
