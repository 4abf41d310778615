/*
 * Binds the generic metrics filter to a Prometheus registry, activated on both provider and
 * consumer sides; the override only narrows the setter's return type.
 */
package org.zenritec.dubbo.metrics;

import io.micrometer.prometheus.PrometheusMeterRegistry;

import org.apache.dubbo.common.extension.Activate;

/**
 * The type Dubbo metrics prometheus filter.
 */
@Activate(group = {"provider", "consumer"})
public class DubboMetricsPrometheusFilter extends DubboMetricsFilter<PrometheusMeterRegistry> {

    @Override
    public DubboMetricsPrometheusFilter setMeterRegistry(PrometheusMeterRegistry meterRegistry) {
        super.setMeterRegistry(meterRegistry);
        return this;
    }
}
