/*
 * Publishes live gauges for each Dubbo server thread pool kept in Dubbo's DataStore. bindTo loads
 * the default DataStore extension and reads the executors stored under the executor-service
 * component key. Each ThreadPoolExecutor found gets six gauges tagged with its map key as "port":
 * active count, pool size, core size, largest size, maximum size and queue length. Gauges read the
 * executor on every scrape, so values follow the pool without further calls.
 */
package org.zenritec.dubbo.metrics;

import io.micrometer.core.instrument.Gauge;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tags;
import io.micrometer.core.instrument.binder.MeterBinder;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.dubbo.common.constants.CommonConstants;
import org.apache.dubbo.common.extension.ExtensionLoader;
import org.apache.dubbo.common.store.DataStore;

public class DubboThreadPoolMetricsBinder implements MeterBinder {

    private static final String METRICS_PREFIX = "dubbo";
    private static final String SEPARATOR = ".";
    private static final String NAME_THREAD_POOL_CURRENT_ACTIVE = "thread.pool.current.active";
    private static final String NAME_THREAD_POOL_CURRENT_SIZE = "thread.pool.current.size";
    private static final String NAME_THREAD_POOL_CORE_SIZE = "thread.pool.current.core";
    private static final String NAME_THREAD_POOL_LARGEST_SIZE = "thread.pool.current.largest.size";
    private static final String NAME_THREAD_POOL_MAXIMUM_SIZE = "thread.pool.current.maximum.size";
    private static final String NAME_THREAD_POOL_QUEUE_SIZE = "thread.pool.current.queue.size";

    @Override
    public void bindTo(MeterRegistry registry) {
        DataStore dataStore = ExtensionLoader
                .getExtensionLoader(DataStore.class).getDefaultExtension();
        // Without a store or a registry there is nothing to read or nowhere to register, so
        // binding does nothing.
        if (dataStore == null || registry == null) {
            return;
        }
        // Map keys are used as port tags; an empty map registers no gauges.
        Map<String, Object> serverThreadPoolExecutors = dataStore.get(CommonConstants.EXECUTOR_SERVICE_COMPONENT_KEY);
        // thread pool info
        if (!serverThreadPoolExecutors.isEmpty()) {
            for (Map.Entry<String, Object> entry : serverThreadPoolExecutors.entrySet()) {
                // Other executor types are skipped because the gauges rely on ThreadPoolExecutor
                // getters.
                if (entry.getValue() instanceof ThreadPoolExecutor) {
                    Tags tags = Tags.of("port", entry.getKey());
                    ThreadPoolExecutor executor = (ThreadPoolExecutor) entry.getValue();
                    // The keyword is fixed to "provider", since these are server-side executors.
                    gaugeThreadPool("provider", registry, tags, executor);
                }
            }
        }
    }

    /**
     * Each gauge keeps the executor as its state object; Micrometer holds it weakly by default, so
     * a collected executor reports NaN.
     */
    private void gaugeThreadPool(String keyword, MeterRegistry registry, Tags tags, ThreadPoolExecutor executor) {
        Gauge.builder(genMetricName(keyword, NAME_THREAD_POOL_CURRENT_ACTIVE), executor, ThreadPoolExecutor::getActiveCount)
                .tags(tags).register(registry);
        Gauge.builder(genMetricName(keyword, NAME_THREAD_POOL_CURRENT_SIZE), executor, ThreadPoolExecutor::getPoolSize)
                .tags(tags).register(registry);
        Gauge.builder(genMetricName(keyword, NAME_THREAD_POOL_CORE_SIZE), executor, ThreadPoolExecutor::getCorePoolSize)
                .tags(tags).register(registry);
        Gauge.builder(genMetricName(keyword, NAME_THREAD_POOL_LARGEST_SIZE), executor, ThreadPoolExecutor::getLargestPoolSize)
                .tags(tags).register(registry);
        Gauge.builder(genMetricName(keyword, NAME_THREAD_POOL_MAXIMUM_SIZE), executor, ThreadPoolExecutor::getMaximumPoolSize)
                .tags(tags).register(registry);
        // The queue has no size getter on the executor, so its length is read through getQueue().
        Gauge.builder(genMetricName(keyword, NAME_THREAD_POOL_QUEUE_SIZE), executor, poolExecutor -> poolExecutor.getQueue().size())
                .tags(tags).register(registry);

    }

    /**
     * For example, "provider" with NAME_THREAD_POOL_CURRENT_ACTIVE yields
     * "dubbo.provider.thread.pool.current.active".
     */
    private static String genMetricName(String keyword, String name) {
        return METRICS_PREFIX + SEPARATOR + keyword + SEPARATOR + name;
    }
}
