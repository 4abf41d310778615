/*
 * Dubbo ThreadPool extension that passes every executor request to one FixedThreadPool. Pool size
 * and queue therefore come from the same URL parameters that the fixed pool reads.
 */
package org.zenritec.dubbo.core.threadpool;

import java.util.concurrent.Executor;

import org.apache.dubbo.common.URL;
import org.apache.dubbo.common.threadpool.ThreadPool;
import org.apache.dubbo.common.threadpool.support.fixed.FixedThreadPool;

public class CrossThreadPool implements ThreadPool {

    FixedThreadPool fixedThreadPool;

    public CrossThreadPool() {
        fixedThreadPool = new FixedThreadPool();
    }

    @Override
    public Executor getExecutor(URL url) {
        return fixedThreadPool.getExecutor(url);
    }
}
