/*
 * Activates only when a PrometheusMeterRegistry bean exists, and is ordered after Spring Boot's
 * Prometheus export auto-configuration so that bean can exist first. The constructor does all the
 * work. It fetches two named extensions from ExtensionLoader, which caches one instance per name,
 * and casts them to the metrics filter and the thread pool listener. It then hands each one the
 * registry, so Dubbo's own copies record into it.
 */
package org.zenritec.dubbo.metrics;

import io.micrometer.prometheus.PrometheusMeterRegistry;

import org.apache.dubbo.common.extension.ExtensionLoader;
import org.apache.dubbo.rpc.ExporterListener;
import org.apache.dubbo.rpc.Filter;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;

/**
 * Hands the application's Prometheus registry to the Dubbo extension instances of the metrics
 * filter and the thread pool exporter listener.
 */
@AutoConfiguration(afterName = "org.springframework.boot.actuate.autoconfigure.metrics.export.prometheus.PrometheusMetricsExportAutoConfiguration")
@ConditionalOnBean(PrometheusMeterRegistry.class)
public class DubboMetricsAutoConfiguration {

    public DubboMetricsAutoConfiguration(PrometheusMeterRegistry prometheusMeterRegistry) {
        ((DubboMetricsPrometheusFilter) ExtensionLoader.getExtensionLoader(Filter.class).getExtension("prometheusMetrics"))
                .setMeterRegistry(prometheusMeterRegistry);
        ((ThreadPoolExporterListener) ExtensionLoader.getExtensionLoader(ExporterListener.class).getExtension("threadPoolMetrics"))
                .setPrometheusMeterRegistry(prometheusMeterRegistry);
    }
}
