/*
 * Dubbo router that applies configured service routing rules through AbstractAppRouter, working on
 * provider URLs rather than on invokers. route passes the list through unless RoutingInfoHolder
 * holds an enabled config and invokers exist. It then publishes the call's attachments, service
 * name and method name to AppRouterContext, maps each URL to its invoker, lets doRoute choose
 * URLs, and maps them back. Rule predicates read instance metadata through getMetadata.
 */
package org.zenritec.dubbo.core.router;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.dubbo.common.URL;
import org.apache.dubbo.rpc.Invocation;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.RpcException;
import org.apache.dubbo.rpc.cluster.Router;
import org.zenritec.commons.util.Colls;
import org.zenritec.core.application.AppContext;
import org.zenritec.core.application.AppInstance;
import org.zenritec.core.bootstrap.breaker.routing.AbstractAppRouter;
import org.zenritec.core.bootstrap.breaker.routing.AbstractAppRouting;
import org.zenritec.core.bootstrap.breaker.routing.AppRouterContext;
import org.zenritec.core.bootstrap.breaker.routing.AppRouting;
import org.zenritec.core.bootstrap.breaker.routing.AppRoutingPredicate;
import org.zenritec.dubbo.core.AppInstanceManagerHolder;
import org.zenritec.dubbo.core.RoutingConfigDelegate;
import org.zenritec.dubbo.core.RoutingInfoHolder;
import org.zenritec.dubbo.core.RoutingServiceDelegate;
import org.zenritec.dubbo.core.constants.DubboConstants;

public class ServiceRoutingRouter extends AbstractAppRouter<URL> implements Router {

    URL url;

    public ServiceRoutingRouter(URL url) {
        super(new RoutingServiceDelegate(), new RoutingConfigDelegate(), AppContext.getAppContextInstance());
        this.url = url;
    }

    @Override
    public Map<String, String> getMetadata(URL instance) {
        // The instance-id parameter key is built from the remote application: serviceId
        // "order-service" gives key "order.service.__instance_id". When no AppInstance matches, an
        // empty map is returned and predicates see no metadata.
        String serviceId = instance.getParameter(DubboConstants.URL_PARAM_REMOTE_APPLICATION);
        String instanceIdPrefix = serviceIdPrefix(serviceId) + "." + "__instance_id";
        String instanceId = instance.getParameter(instanceIdPrefix);
        AppInstance serviceInstance = obtainAppInstance(serviceId, instanceId);
        if (serviceInstance != null) {
            return serviceInstance.getAppMetadata();
        }
        return Colls.map();
    }

    @Override
    public URL getUrl() {
        return this.url;
    }

    @Override
    public <T> List<Invoker<T>> route(List<Invoker<T>> invokers, URL url, Invocation invocation) throws RpcException {

        if (RoutingInfoHolder.get() == null || !RoutingInfoHolder.get().isEnabled()) {
            return invokers;
        }

        if (Colls.emptyColl(invokers)) {
            return invokers;
        }
        // The service id is read from the first invoker only, so every invoker in the list is
        // treated as belonging to that one remote application.
        String serviceId = invokers.get(0).getUrl().getParameter(DubboConstants.URL_PARAM_REMOTE_APPLICATION);
        String serviceName = url.getServiceInterface();
        String methodName = invocation.getMethodName();

        // Attachments go in first, then the service and method names; each name is skipped when
        // empty. AppRouterContext is the same context the provider filter starts and ends around
        // incoming calls.
        AppRouterContext.addKeyValues(invocation.getAttachments());
        AppRouterContext.addKeyValueIfValueNotEmpty("serviceName", serviceName);
        AppRouterContext.addKeyValueIfValueNotEmpty("methodName", methodName);

        // doRoute selects URLs, so this map turns its result back into invokers. Invokers with
        // equal URLs collapse to the last one put.
        Map<URL, Invoker<T>> urlInvokerMap = Colls.map(4);
        invokers.forEach(it -> urlInvokerMap.put(it.getUrl(), it));

        return doRoute(serviceId, urlInvokerMap.keySet()
                                               .stream()
                                               .collect(Collectors.toList())).stream()
                                                                              .map(urlInvokerMap::get)
                                                                              .collect(Collectors
                                                                                      .toList());
    }

    @Override
    public boolean isRuntime() {
        return true;
    }

    @Override
    public boolean isForce() {
        return false;
    }

    @Override
    public int getPriority() {
        // Priority 100, against DiscoveryStrategyRouter's 90.
        return 100;
    }

    @Override
    public AbstractAppRouting<URL> newAppRouting(String serviceId, List<AppRouting> routings) {
        // Each rule predicate delegates metadata lookup back to this router, so rule matching uses
        // the same AppInstance lookup as getMetadata.
        return new AbstractAppRouting<URL>(serviceId, routings, getAppContext().getAppInstance()) {
            @Override
            public AppRoutingPredicate<URL> predicate(AppRouting routing) {
                return new AppRoutingPredicate<URL>(routing) {
                    @Override
                    public Map<String, String> getMetadata(URL instance) {
                        return ServiceRoutingRouter.this.getMetadata(instance);
                    }
                };
            }
        };
    }

    @Override
    public int getWeight(URL instance) {
        // Every URL gets weight 1, so no instance is favoured by weight.
        return 1;
    }


    /**
     * Protected so subclasses can replace the instance lookup; by default it asks the manager held
     * by AppInstanceManagerHolder.
     */
    protected AppInstance obtainAppInstance(String serviceId, String instanceId) {
        return AppInstanceManagerHolder.get().getAppInstance(serviceId, instanceId);
    }

    private String serviceIdPrefix(String serviceId) {
        // Dashes become dots, matching the prefix of the instance-id parameter key.
        return serviceId.replace("-", ".");
    }
}
