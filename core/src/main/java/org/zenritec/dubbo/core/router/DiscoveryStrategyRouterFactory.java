/*
 * Dubbo router factory, activated with order 80, that builds a DiscoveryStrategyRouter for a URL.
 * CacheableRouterFactory caches the router by the URL's service key, so each service reuses one.
 */
package org.zenritec.dubbo.core.router;

import org.apache.dubbo.common.URL;
import org.apache.dubbo.common.extension.Activate;
import org.apache.dubbo.rpc.cluster.CacheableRouterFactory;
import org.apache.dubbo.rpc.cluster.Router;

@Activate(order = 80)
public class DiscoveryStrategyRouterFactory extends CacheableRouterFactory {

    @Override
    protected Router createRouter(URL url) {
        return new DiscoveryStrategyRouter(url);
    }
}
