/*
 * Dubbo router that applies a discovery strategy when DiscoveryStrategyInfoHolder holds one and it
 * is enabled. route hands off to filterWithStrategy, which can keep only the invokers whose
 * instance "__zone" metadata matches the local zone, using getZone and DubboHelper. It then
 * resolves a tag for the call and writes it to the invocation's dubbo.tag attachment, and to trace
 * baggage when needed. The tag never narrows the list: the list returned is always the zone
 * result.
 */
package org.zenritec.dubbo.core.router;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.dubbo.common.URL;
import org.apache.dubbo.rpc.Invocation;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.RpcException;
import org.apache.dubbo.rpc.cluster.Router;
import org.zenritec.commons.logging.SmartSlf4jLogger;
import org.zenritec.commons.logging.SmartSlf4jLoggerFactory;
import org.zenritec.commons.util.Colls;
import org.zenritec.commons.util.lang.Strings;
import org.zenritec.core.application.AppContext;
import org.zenritec.core.application.AppInstance;
import org.zenritec.core.bootstrap.discovery.AppDiscoveryStrategyInfo;
import org.zenritec.core.bootstrap.discovery.SameTagPreferredStrategy;
import org.zenritec.core.tracer.TracerBridgeFactory;
import org.zenritec.dubbo.core.DiscoveryStrategyInfoHolder;
import org.zenritec.dubbo.core.util.DubboHelper;

public class DiscoveryStrategyRouter implements Router {

    /**
     * Returned by getPriority; ServiceRoutingRouter reports 100.
     */
    public static final Integer PRIORITY = 90;

    SmartSlf4jLogger log = SmartSlf4jLoggerFactory.getLogger(getClass());

    URL url;

    public DiscoveryStrategyRouter(URL url) {
        this.url = url;
    }

    @Override
    public URL getUrl() {
        return this.url;
    }

    @Override
    public <T> List<Invoker<T>> route(List<Invoker<T>> invokers, URL url, Invocation invocation) throws RpcException {
        // With no strategy held, or a disabled one, the incoming list is returned as is and no
        // attachment or baggage is touched.
        if (DiscoveryStrategyInfoHolder.isSet()) {
            AppDiscoveryStrategyInfo discoveryStrategyInfo = DiscoveryStrategyInfoHolder.get();
            if (discoveryStrategyInfo.isEnabled()) {
                return filterWithStrategy(invokers, url, invocation, discoveryStrategyInfo);
            }
        }
        return invokers;
    }

    @Override
    public boolean isRuntime() {
        // True, so Dubbo applies route on each invocation; the routing here depends on per-call
        // attachments and tracing state.
        return true;
    }

    @Override
    public boolean isForce() {
        return false;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }

    /**
     * Resolves the invoker's AppInstance through DubboHelper and reads its "__zone" metadata. An
     * unknown instance or a missing key both give "", which matches only a local zone that is also
     * empty.
     */
    protected <T> String getZone(Invoker<T> invoker, URL url, Invocation invocation) {
        Optional<AppInstance> optional = DubboHelper.getAppInstance(invoker,url,invocation);
        if (optional.isPresent()) {
            return optional.get().getAppMetadata().getOrDefault("__zone", "");
        }
        return "";
    }

    private <T> List<Invoker<T>> filterWithStrategy(List<Invoker<T>> invokers, URL url, Invocation invocation, AppDiscoveryStrategyInfo discoveryStrategyInfo) {
        // An absent local zone is turned into "" so the zone comparison below always has a string
        // on the local side.
        final String localZone = Strings.defaultIfEmpty(AppContext.getZone(), "");
        // Example: with local zone "a" and invokers in zones a, a and b, the two "a" invokers are
        // kept. With same-zone preference off, every invoker passes this filter.
        List<Invoker<T>> invokerList = invokers.stream().filter(it -> {
            if (discoveryStrategyInfo.isSameZonePreferred()) {
                return Strings.eqStr(getZone(it,url,invocation), localZone);
            }
            return true;
        }).collect(Collectors.toList());

        /* Fall back to all invokers when none is in the local zone. */
        if (invokerList.isEmpty()) {
            invokerList = invokers;
        }

        SameTagPreferredStrategy sameTagPreferredStrategy = discoveryStrategyInfo.getSameTagPreferred();
        // With tag preference off, the zone result is final and the invocation's attachments are
        // left unchanged.
        if (!sameTagPreferredStrategy.isEnabled()) {
            return invokerList;
        }

        /* Tag is taken from trace baggage, then the dubbo tag, then local metadata, then the default. */
        String tag = null;
        // Marks that the baggage had no tag under the trace key, so the tag chosen below must be
        // written back into baggage.
        boolean isTraceNeedSet = false;
        if (sameTagPreferredStrategy.isTraceTagEnabled()) {
            String traceTag = TracerBridgeFactory.getTracerBridge().getBaggage().getOrDefault(sameTagPreferredStrategy.getTraceTagKey(),"");
            if (Strings.isNotEmpty(traceTag)) {
                tag = traceTag;
            } else {
                isTraceNeedSet = true;
            }
        }
        // The invocation's own dubbo.tag attachment wins; only when it is empty is the consumer
        // URL's dubbo.tag parameter used.
        String dubboTag = Strings.isEmpty(invocation.getAttachment("dubbo.tag")) ? url.getParameter("dubbo.tag") :
                invocation.getAttachment("dubbo.tag");
        if (Strings.isEmpty(tag) && Strings.isNotEmpty(dubboTag)) {
            tag = dubboTag;
        }
        if (Strings.isEmpty(tag) && sameTagPreferredStrategy.isLocalTagEnabled()) {
            String localTag = AppContext.getInstance()
                                        .getAppMetadata()
                                        .get(sameTagPreferredStrategy.getDefaultTagKey());
            if (Strings.isNotEmpty(localTag)) {
                tag = localTag;
            }
        }
        if (Strings.isEmpty(tag)) {
            tag = sameTagPreferredStrategy.getDefaultTagValue();
        }
        // Overwrites any dubbo.tag attachment the caller set with the resolved tag, so a baggage
        // tag takes precedence over it.
        invocation.setAttachment("dubbo.tag", tag);
        // Runs only when the baggage lacked the key, so a tag already present in baggage is never
        // replaced.
        if (sameTagPreferredStrategy.isTraceTagEnabled() && isTraceNeedSet) {
            Map<String, String> injected = Colls.map();
            injected.put(sameTagPreferredStrategy.getTraceTagKey(), tag);
            TracerBridgeFactory.getTracerBridge().inject(injected);
        }
        return invokerList;
    }
}
