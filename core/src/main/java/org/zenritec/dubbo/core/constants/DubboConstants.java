/*
 * Shared string keys for Dubbo metadata parameters and the URL remote-application parameter.
 */
package org.zenritec.dubbo.core.constants;

public interface DubboConstants {
    /**
     * 参数后缀
     */
    String EXTENSION_PARAMS_SUFFIX = "metadata";

    /**
     * URL 远程应用关键字
     */
    String URL_PARAM_REMOTE_APPLICATION = "remote.application";
}
