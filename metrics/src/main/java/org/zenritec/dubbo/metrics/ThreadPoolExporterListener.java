/*
 * On each provider-side export, binds thread pool gauges to the registry given via
 * setPrometheusMeterRegistry; until that setter runs the registry is null and the binder returns.
 */
package org.zenritec.dubbo.metrics;

import io.micrometer.core.instrument.MeterRegistry;

import org.apache.dubbo.common.extension.Activate;
import org.apache.dubbo.rpc.Exporter;
import org.apache.dubbo.rpc.ExporterListener;
import org.apache.dubbo.rpc.RpcException;

@Activate(group = "provider")
public class ThreadPoolExporterListener implements ExporterListener {

    private MeterRegistry registry;

    public void setPrometheusMeterRegistry(MeterRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void exported(Exporter<?> exporter) throws RpcException {
        // A new binder per export is harmless: re-registering the same gauge names and tags
        // returns the existing gauges.
        new DubboThreadPoolMetricsBinder().bindTo(registry);
    }

    @Override
    public void unexported(Exporter<?> exporter) {
    }
}
