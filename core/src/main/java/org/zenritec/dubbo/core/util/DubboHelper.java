/*
 * Finds the AppInstance behind a Dubbo invoker. The invoker URL's remote-application parameter
 * gives the service id. The instance id sits in a URL parameter named from that id, with dashes
 * turned into dots and "__instance_id" appended. The static getAppInstance goes through one lazily
 * created anonymous subclass, and subclasses can override the protected obtainAppInstance.
 */
package org.zenritec.dubbo.core.util;

import java.util.Optional;

import org.apache.dubbo.common.URL;
import org.apache.dubbo.rpc.Invocation;
import org.apache.dubbo.rpc.Invoker;
import org.zenritec.core.application.AppInstance;
import org.zenritec.dubbo.core.AppInstanceManagerHolder;
import org.zenritec.dubbo.core.constants.DubboConstants;

public abstract class DubboHelper {

    protected DubboHelper() {
    }

    public <T> Optional<AppInstance> getInstance(Invoker<T> invoker, URL url, Invocation invocation) {

        String serviceId = invoker.getUrl().getParameter(DubboConstants.URL_PARAM_REMOTE_APPLICATION);
        String instanceIdPrefix = serviceIdPrefix(serviceId) + "." + "__instance_id";
        AppInstance serviceInstance = obtainAppInstance(serviceId, invoker.getUrl().getParameter(instanceIdPrefix));
        return Optional.ofNullable(serviceInstance);
    }

    protected AppInstance obtainAppInstance(String serviceId, String instanceId) {
        return AppInstanceManagerHolder.get().getAppInstance(serviceId, instanceId);
    }

    public static String serviceIdPrefix(String serviceId) {
        return serviceId.replace("-", ".");
    }

    public static <T> Optional<AppInstance> getAppInstance(Invoker<T> invoker, URL url, Invocation invocation) {
        return DubboHelperHolder.INSTANCE.getInstance(invoker, url, invocation);
    }

    private static class DubboHelperHolder {
        /**
         * The holder class is initialised on its first use, so the JVM creates INSTANCE exactly
         * once without explicit locking.
         */
        private static final DubboHelper INSTANCE = new DubboHelper() {};
    }


}
