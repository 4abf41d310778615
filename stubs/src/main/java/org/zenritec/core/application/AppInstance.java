/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.core.application;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance of an application: its service id and its metadata, e.g. __instance_id and __zone.
 */
public class AppInstance {

    private final String appServiceId;

    private final Map<String, String> appMetadata;

    public AppInstance(String appServiceId, Map<String, String> appMetadata) {
        this.appServiceId = appServiceId;
        this.appMetadata = new HashMap<>(appMetadata);
    }

    public String getAppServiceId() {
        return appServiceId;
    }

    public Map<String, String> getAppMetadata() {
        return appMetadata;
    }
}
