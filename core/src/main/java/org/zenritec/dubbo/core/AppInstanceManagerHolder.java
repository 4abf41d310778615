/*
 * Keeps one process-wide AppInstanceManager in a static singleton; the first non-null value stored
 * stays, and get returns null until one is set.
 */
package org.zenritec.dubbo.core;

import java.util.concurrent.atomic.AtomicReference;

import org.zenritec.core.application.AppInstanceManager;

public class AppInstanceManagerHolder {

    AtomicReference<AppInstanceManager> holder = new AtomicReference<>();

    protected AppInstanceManagerHolder() {
    }

    private static final AppInstanceManagerHolder INSTANCE = new AppInstanceManagerHolder();

    public static void set(AppInstanceManager appInstanceManager) {
        INSTANCE.holder.compareAndSet(null, appInstanceManager);
    }

    public static AppInstanceManager get() {
        return INSTANCE.holder.get();
    }

}
