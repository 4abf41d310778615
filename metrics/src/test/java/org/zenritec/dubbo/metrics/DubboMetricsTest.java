/*
 * Checks the metrics extensions once the auto-configuration has handed them the shared REGISTRY.
 * The filter is expected to time calls by side, interface, method, status and exception. The
 * exporter listener is expected to gauge each thread-pool executor that Dubbo stores by port.
 * REGISTRY is static and shared by all tests, so each assertion reads a tag set that no other test
 * writes.
 */
package org.zenritec.dubbo.metrics;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import io.micrometer.core.instrument.Meter;
import io.micrometer.prometheus.PrometheusConfig;
import io.micrometer.prometheus.PrometheusMeterRegistry;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.dubbo.common.URL;
import org.apache.dubbo.common.constants.CommonConstants;
import org.apache.dubbo.common.extension.ExtensionLoader;
import org.apache.dubbo.common.store.DataStore;
import org.apache.dubbo.rpc.AppResponse;
import org.apache.dubbo.rpc.ExporterListener;
import org.apache.dubbo.rpc.Filter;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.RpcException;
import org.apache.dubbo.rpc.RpcInvocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/**
 * The extensions as a Spring Boot app joins them: the auto-configuration hands them its registry.
 */
class DubboMetricsTest {

    static final PrometheusMeterRegistry REGISTRY = new PrometheusMeterRegistry(PrometheusConfig.DEFAULT);

    @BeforeAll
    static void autoConfigure() {
        // Running the context calls the auto-configuration's constructor, which is what hands
        // REGISTRY to the extensions; the context itself is then discarded.
        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(DubboMetricsAutoConfiguration.class))
                .withBean(PrometheusMeterRegistry.class, () -> REGISTRY)
                .run(context -> assertThat(context).hasNotFailed());
    }

    /**
     * The mocked invoker reports the given URL and Supplier as its interface, so meters are tagged
     * with interface java.util.function.Supplier and method get.
     */
    static RpcInvocation call(String url) {
        Invoker<?> invoker = mock(Invoker.class);
        when(invoker.getUrl()).thenReturn(URL.valueOf(url));
        // doReturn sidesteps the wildcard Class<?> return type, which
        // when(...).thenReturn(Supplier.class) would not compile against.
        doReturn(Supplier.class).when(invoker).getInterface();
        RpcInvocation invocation = new RpcInvocation();
        invocation.setMethodName("get");
        invocation.setInvoker(invoker);
        return invocation;
    }

    /**
     * get(...).timer() throws when no timer has exactly these tags, so a missing meter fails the
     * test instead of reading zero.
     */
    static double count(String name, String status, String exception) {
        return REGISTRY.get(name).tags("interface", Supplier.class.getName(), "method", "get", "status", status,
                                       "exception", exception).timer().count();
    }

    @Test
    void filterTimesCallsOnBothSides() {
        URL consumer = URL.valueOf("dubbo://127.0.0.1:20881/demo.Greeter?side=consumer");
        // Takes the metrics filter from the extensions Dubbo activates for the consumer group, so
        // the test also proves that it is activated there.
        Filter filter = ExtensionLoader.getExtensionLoader(Filter.class).getActivateExtension(consumer, "reference.filter", "consumer")
                                       .stream().filter(DubboMetricsPrometheusFilter.class::isInstance).findFirst().orElseThrow();
        RpcInvocation success = call("dubbo://127.0.0.1:20881/demo.Greeter?side=consumer");
        filter.invoke(success.getInvoker(), success);
        assertEquals(1, count("dubbo.consumer.requests", "success", "none"));

        // The side comes from each invocation's URL, not from the URL used to pick the filter, so
        // this call and the next are counted under dubbo.provider.requests.
        RpcInvocation failure = call("dubbo://127.0.0.1:20881/demo.Greeter?side=provider");
        when(failure.getInvoker().invoke(any())).thenThrow(new RpcException("timeout"));
        // The invoker's exception is rethrown and recorded under its simple class name.
        assertThrows(RpcException.class, () -> filter.invoke(failure.getInvoker(), failure));
        assertEquals(1, count("dubbo.provider.requests", "failure", "RpcException"));

        RpcInvocation thrownByService = call("dubbo://127.0.0.1:20881/demo.Greeter?side=provider");
        // An AppResponse carrying an exception returns normally, yet it still counts as a failure
        // tagged IllegalStateException.
        when(thrownByService.getInvoker().invoke(any())).thenReturn(new AppResponse(new IllegalStateException()));
        filter.invoke(thrownByService.getInvoker(), thrownByService);
        assertEquals(1, count("dubbo.provider.requests", "failure", "IllegalStateException"));
    }

    @Test
    void filterPassesCallsThroughWithoutRegistry() {
        RpcInvocation call = call("dubbo://127.0.0.1:20881/demo.Greeter?side=consumer");
        // A filter made with new has no registry; the call must still reach the invoker exactly
        // once.
        new DubboMetricsPrometheusFilter().invoke(call.getInvoker(), call);
        verify(call.getInvoker()).invoke(call);
    }

    @Test
    void exportGaugesEachServerThreadPool() {
        DataStore dataStore = ExtensionLoader.getExtensionLoader(DataStore.class).getDefaultExtension();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 4, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        dataStore.put(CommonConstants.EXECUTOR_SERVICE_COMPONENT_KEY, "20881", pool);
        // A lambda Executor under port 20882 is no ThreadPoolExecutor and must get no gauges.
        dataStore.put(CommonConstants.EXECUTOR_SERVICE_COMPONENT_KEY, "20882", (Executor) Runnable::run);
        // exported(null) is enough to register the gauges, which come from the executors stored in
        // the DataStore.
        ExtensionLoader.getExtensionLoader(ExporterListener.class).getExtension("threadPoolMetrics").exported(null);
        // Shutting down first still lets the gauges read the configured core size 2 and maximum 4,
        // because shutdown changes neither.
        pool.shutdown();

        assertThat(REGISTRY.find("dubbo.provider.thread.pool.current.core").tag("port", "20881").gauge().value()).isEqualTo(2);
        assertThat(REGISTRY.find("dubbo.provider.thread.pool.current.maximum.size").tag("port", "20881").gauge().value()).isEqualTo(4);
        assertThat(REGISTRY.getMeters()).map(Meter::getId).filteredOn(id -> "20881".equals(id.getTag("port"))).hasSize(6);
        assertThat(REGISTRY.getMeters()).map(Meter::getId).noneMatch(id -> "20882".equals(id.getTag("port")));
    }
}
