/*
 * Times every Dubbo RPC call with a Micrometer timer, measuring both successful calls and calls
 * that throw, using the registry's monotonic clock. Until setMeterRegistry supplies a registry,
 * calls pass straight through untimed. After each call, record picks the metric name from the
 * invoker URL's side, tags it with interface, method, addresses, status and exception class, and
 * records the elapsed nanoseconds. Subclasses fix the concrete registry type.
 */
package org.zenritec.dubbo.metrics;

import io.micrometer.core.instrument.Clock;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tag;
import io.micrometer.core.instrument.Tags;
import io.micrometer.core.instrument.Timer;

import java.util.concurrent.TimeUnit;

import org.apache.dubbo.rpc.Filter;
import org.apache.dubbo.rpc.Invocation;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.Result;
import org.apache.dubbo.rpc.RpcContext;
import org.apache.dubbo.rpc.RpcException;
import org.apache.dubbo.rpc.support.RpcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zenritec.sdk.toolkit.util.lang.StrUtil;

/**
 * The type Dubbo metrics filter.
 *
 * @param <T> the meter registry type
 */
public abstract class DubboMetricsFilter<T extends MeterRegistry> implements Filter {

    private static final Logger logger = LoggerFactory.getLogger(DubboMetricsFilter.class);

    private static final String CONSUMER_METRIC_NAME = "dubbo.consumer.requests";
    private static final String PROVIDER_METRIC_NAME = "dubbo.provider.requests";

    private T meterRegistry;

    public DubboMetricsFilter<T> setMeterRegistry(T meterRegistry) {
        this.meterRegistry = meterRegistry;
        return this;
    }

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        // With no registry the filter adds no work at all, not even clock reads.
        if (meterRegistry == null) {
            return invoker.invoke(invocation);
        }
        // Using the registry's clock keeps durations consistent with the registry, and
        // monotonicTime is in nanoseconds to match the unit passed in record.
        Clock clock = meterRegistry.config().clock();
        long start = clock.monotonicTime();
        Exception exception = null;
        Result result = null;
        try {
            result = invoker.invoke(invocation);
            return result;
        } catch (RuntimeException e) {
            exception = e;
            throw e;
        } finally {
            // Runs on both success and a rethrown exception, so failed calls are timed as well;
            // record never throws, so it cannot hide the call's own outcome.
            record(clock.monotonicTime() - start, invocation, result, exception);
        }
    }

    /**
     * costTime is in nanoseconds; any error while building tags or the timer is logged and dropped
     * so metrics never break the call.
     */
    private void record(long costTime, Invocation invocation, Result result, Throwable exception) {
        try {
            // A business exception comes back inside the result instead of being thrown.
            if (exception == null && result != null && result.hasException()) {
                exception = result.getException();
            }
            Invoker<?> invoker = invocation.getInvoker();
            String service = invoker.getInterface().getName();
            String method = RpcUtils.getMethodName(invocation);
            // Any side value other than "consumer", including a missing one, is counted as
            // provider.
            boolean isConsumerSide = "consumer".equals(invocation.getInvoker().getUrl().getParameter("side"));
            // An empty address string becomes "unknown"; a thrown RpcException gives
            // status=failure, exception=RpcException, while a clean call gives status=success,
            // exception=none.
            Iterable<Tag> tags = Tags.of(
                    "interface", service,
                    "method", method,
                    "local", StrUtil.defaultIfEmpty(RpcContext.getContext().getLocalAddressString(), "unknown"),
                    "remote", StrUtil.defaultIfEmpty(RpcContext.getContext().getRemoteAddressString(), "unknown"),
                    "status", exception == null ? "success" : "failure",
                    "exception", exception != null ? StrUtil.defaultIfEmpty(exception.getClass().getSimpleName(), "unknown")
                            : "none");
            // Registering an existing name and tag set returns the same timer, so repeated calls
            // accumulate into one series.
            Timer.builder(isConsumerSide ? CONSUMER_METRIC_NAME : PROVIDER_METRIC_NAME)
                    .tags(tags)
                    .description("Timer of dubbo rpc")
                    .register(meterRegistry)
                    .record(costTime, TimeUnit.NANOSECONDS);
        } catch (Exception e) {
            logger.warn("dubbo metrics filter error, {}", e.getMessage());
        }
    }
}
