/*
 * Drives the serviceRouting and discoveryStrategy routers through Dubbo's RouterFactory
 * extensions. The holders are filled once, by running the routing auto-configuration in a
 * short-lived Spring context. Because the holders keep these very static ROUTING and DISCOVERY
 * objects, the per-test resets and in-test changes reach the routers without rebuilding them.
 */
package org.zenritec.dubbo.core;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.List;
import java.util.Map;

import org.apache.dubbo.common.URL;
import org.apache.dubbo.common.extension.ExtensionLoader;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.RpcInvocation;
import org.apache.dubbo.rpc.cluster.Router;
import org.apache.dubbo.rpc.cluster.RouterFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.zenritec.core.application.AppContext;
import org.zenritec.core.application.AppInstance;
import org.zenritec.core.application.AppInstanceManager;
import org.zenritec.core.bootstrap.breaker.routing.AppRouterContext;
import org.zenritec.core.bootstrap.breaker.routing.AppRouting;
import org.zenritec.core.bootstrap.breaker.routing.AppRoutingInfo;
import org.zenritec.core.bootstrap.discovery.AppDiscoveryStrategyInfo;
import org.zenritec.core.bootstrap.discovery.SameTagPreferredStrategy;
import org.zenritec.core.tracer.TracerBridgeFactory;
import org.zenritec.dubbo.core.config.DubboServiceRoutingAutoConfiguration;

/**
 * The routers as a Spring Boot app joins them: the holders are filled once, from a context.
 */
class RoutingTest {

    static final AppRoutingInfo ROUTING = new AppRoutingInfo();
    static final AppDiscoveryStrategyInfo DISCOVERY = new AppDiscoveryStrategyInfo();
    /**
     * Two known greeter instances: p1 is in zone a with version v1, and p2 is in zone b with
     * version v2; the invokers below refer to them by __instance_id.
     */
    static final AppInstanceManager INSTANCES = new AppInstanceManager(
            List.of(instance("p1", "a", "v1"), instance("p2", "b", "v2")));
    static final URL CONSUMER = URL.valueOf("consumer://127.0.0.1/demo.Greeter");

    final Invoker<Object> p1 = invoker("p1");
    final Invoker<Object> p2 = invoker("p2");
    final List<Invoker<Object>> both = List.of(p1, p2);

    @BeforeAll
    static void bootstrap() {
        // The context runs only so the bootstrap happens; it closes after the assertion, yet the
        // holders still return its beans afterwards.
        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(DubboServiceRoutingAutoConfiguration.class))
                .withBean(AppRoutingInfo.class, () -> ROUTING)
                .withBean(AppDiscoveryStrategyInfo.class, () -> DISCOVERY)
                .withBean(AppInstanceManager.class, () -> INSTANCES)
                .run(context -> assertThat(context).hasNotFailed());
    }

    @BeforeEach
    void configure() {
        // One rule: a call carrying user=beta goes to instances whose metadata has version=v2,
        // which here is only p2.
        AppRouting rule = new AppRouting();
        rule.setConditions(Map.of("user", "beta"));
        rule.setMetadata(Map.of("version", "v2"));
        ROUTING.setEnabled(true);
        ROUTING.setRoutings(List.of(rule));
        DISCOVERY.setEnabled(true);
        DISCOVERY.setSameZonePreferred(true);
        // The tag can come from trace-tag baggage, from the call's dubbo.tag, from the local
        // instance's tag metadata, or from the default value stable; the tag test below checks
        // each source.
        SameTagPreferredStrategy tag = new SameTagPreferredStrategy();
        tag.setEnabled(true);
        tag.setLocalTagEnabled(true);
        tag.setTraceTagKey("trace-tag");
        tag.setDefaultTagKey("tag");
        tag.setDefaultTagValue("stable");
        DISCOVERY.setSameTagPreferred(tag);
        // The caller sits in zone a, so same-zone preference keeps p1.
        AppContext.setInstance(new AppInstance("caller", Map.of("__zone", "a")));
        AppRouterContext.start();
    }

    @AfterEach
    void end() {
        AppRouterContext.end();
    }

    static AppInstance instance(String id, String zone, String version) {
        return new AppInstance("greeter", Map.of("__instance_id", id, "__zone", zone, "version", version));
    }

    @SuppressWarnings("unchecked")
    static Invoker<Object> invoker(String instanceId) {
        Invoker<Object> invoker = mock(Invoker.class);
        // The URL carries the provider application as remote.application and, under
        // greeter.__instance_id, an instance id that matches an entry in INSTANCES.
        when(invoker.getUrl()).thenReturn(URL.valueOf(
                "dubbo://127.0.0.1:20880/demo.Greeter?remote.application=greeter&greeter.__instance_id=" + instanceId));
        return invoker;
    }

    static RpcInvocation call(String... attachments) {
        RpcInvocation invocation = new RpcInvocation();
        invocation.setMethodName("greet");
        // Attachments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < attachments.length; i += 2) {
            invocation.setAttachment(attachments[i], attachments[i + 1]);
        }
        return invocation;
    }

    static Router router(String name) {
        return ExtensionLoader.getExtensionLoader(RouterFactory.class).getExtension(name).getRouter(CONSUMER);
    }

    @Test
    void bootstrapFillsHoldersFromContext() {
        // The holders return the very beans registered in the context, not equal copies.
        assertSame(ROUTING, RoutingInfoHolder.get());
        assertSame(DISCOVERY, DiscoveryStrategyInfoHolder.get());
        assertSame(INSTANCES, AppInstanceManagerHolder.get());
    }

    @Test
    void ruleSendsCallsCarryingItsConditionToInstancesWithItsMetadata() {
        Router router = router("serviceRouting");
        // user=beta matches the rule, so only p2, the v2 instance, stays.
        assertEquals(List.of(p2), router.route(both, CONSUMER, call("user", "beta")));
        // The second call runs in a newly started router context; user=alpha matches no rule, and
        // both invokers come back.
        AppRouterContext.start();
        assertThat(router.route(both, CONSUMER, call("user", "alpha"))).containsExactlyInAnyOrder(p1, p2);
    }

    @Test
    void disabledRoutingOrNoInvokersLeaveTheListUnchanged() {
        Router router = router("serviceRouting");
        List<Invoker<Object>> none = List.of();
        // An empty list comes back as the same object, even when the call matches the rule.
        assertSame(none, router.route(none, CONSUMER, call("user", "beta")));
        ROUTING.setEnabled(false);
        assertSame(both, router.route(both, CONSUMER, call("user", "beta")));
    }

    @Test
    void keepsLocalZoneElseAll() {
        Router router = router("discoveryStrategy");
        // With the caller in zone a, only p1, the one invoker in zone a, is kept.
        assertEquals(List.of(p1), router.route(both, CONSUMER, call()));
        // No invoker is in zone c, so the router returns all of them rather than an empty list.
        AppContext.setInstance(new AppInstance("caller", Map.of("__zone", "c")));
        assertEquals(both, router.route(both, CONSUMER, call()));
        DISCOVERY.setEnabled(false);
        assertSame(both, router.route(both, CONSUMER, call()));
    }

    @Test
    void tagFromTraceThenCallThenLocalThenDefault() {
        Router router = router("discoveryStrategy");
        RpcInvocation call = call();
        router.route(both, CONSUMER, call);
        // With no trace, call or local tag, the default value stable is written into the dubbo.tag
        // attachment.
        assertEquals("stable", call.getAttachment("dubbo.tag"));
        AppContext.setInstance(new AppInstance("caller", Map.of("__zone", "a", "tag", "blue")));
        // The local instance's tag metadata, blue, beats the default.
        router.route(both, CONSUMER, call = call());
        assertEquals("blue", call.getAttachment("dubbo.tag"));
        // A dubbo.tag already on the call, green, beats the local blue.
        router.route(both, CONSUMER, call = call("dubbo.tag", "green"));
        assertEquals("green", call.getAttachment("dubbo.tag"));
        // An empty trace gets the chosen tag, which then wins over the call's.
        DISCOVERY.getSameTagPreferred().setTraceTagEnabled(true);
        router.route(both, CONSUMER, call("dubbo.tag", "green"));
        assertEquals("green", TracerBridgeFactory.getTracerBridge().getBaggage().get("trace-tag"));
        router.route(both, CONSUMER, call = call("dubbo.tag", "red"));
        // The red on this call is replaced by green, the value the previous call left in the
        // baggage.
        assertEquals("green", call.getAttachment("dubbo.tag"));
    }
}
