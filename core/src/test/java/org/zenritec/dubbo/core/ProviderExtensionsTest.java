/*
 * Loads two Dubbo extensions by name through ExtensionLoader and checks how each behaves: the
 * serviceRoutingProvider filter and the cross thread pool.
 */
package org.zenritec.dubbo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.concurrent.ThreadPoolExecutor;

import org.apache.dubbo.common.URL;
import org.apache.dubbo.common.extension.ExtensionLoader;
import org.apache.dubbo.common.threadpool.ThreadPool;
import org.apache.dubbo.rpc.Filter;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.RpcException;
import org.apache.dubbo.rpc.RpcInvocation;
import org.junit.jupiter.api.Test;
import org.zenritec.core.bootstrap.breaker.routing.AppRouterContext;

class ProviderExtensionsTest {

    @Test
    void providerFilterEndsRouterContextEvenWhenTheCallThrows() {
        Filter filter = ExtensionLoader.getExtensionLoader(Filter.class).getExtension("serviceRoutingProvider");
        Invoker<?> invoker = mock(Invoker.class);
        // The invoker writes user=beta into the router context and then fails, so an empty context
        // afterwards shows that the filter also ended it on the exception path.
        when(invoker.invoke(any())).thenAnswer(call -> {
            AppRouterContext.addKeyValueIfValueNotEmpty("user", "beta");
            throw new RpcException("failed");
        });
        // The filter must let the RpcException reach the caller rather than swallow it.
        assertThrows(RpcException.class, () -> filter.invoke(invoker, new RpcInvocation()));
        assertTrue(AppRouterContext.getKeyValues().isEmpty());
    }

    @Test
    void crossThreadPoolIsFixed() {
        ThreadPool threadPool = ExtensionLoader.getExtensionLoader(ThreadPool.class).getExtension("cross");
        // threads=3 must give a core and maximum size of 3, a fixed pool; shutting it down keeps
        // its threads from outliving the test.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) threadPool.getExecutor(URL.valueOf("dubbo://127.0.0.1:20881?threads=3"));
        assertEquals(3, executor.getCorePoolSize());
        assertEquals(3, executor.getMaximumPoolSize());
        executor.shutdown();
    }
}
