/*
 * Brackets each incoming provider call with AppRouterContext.start and end. The end call sits in
 * finally, so it runs even when the invoker throws. Order -30000 in the provider group activates
 * it early among provider filters.
 */
package org.zenritec.dubbo.core.filter;

import org.apache.dubbo.common.extension.Activate;
import org.apache.dubbo.rpc.Filter;
import org.apache.dubbo.rpc.Invocation;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.Result;
import org.apache.dubbo.rpc.RpcException;
import org.zenritec.core.bootstrap.breaker.routing.AppRouterContext;

@Activate(group = "provider", order = -30000)
public class ServiceRoutingProviderFilter implements Filter {

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        try {
            AppRouterContext.start();
            return invoker.invoke(invocation);
        } finally {
            AppRouterContext.end();
        }
    }
}
