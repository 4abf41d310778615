/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.core.application;

/**
 * Holds the local application instance, which the host sets before the Spring context starts.
 */
public class AppContext {

    private static final AppContext APP_CONTEXT = new AppContext();

    private static volatile AppInstance instance;

    public static AppContext getAppContextInstance() {
        return APP_CONTEXT;
    }

    public static AppInstance getInstance() {
        return instance;
    }

    public static void setInstance(AppInstance appInstance) {
        instance = appInstance;
    }

    /**
     * The local instance's __zone; null without a local instance.
     */
    public static String getZone() {
        return instance == null ? null : instance.getAppMetadata().get("__zone");
    }

    public AppInstance getAppInstance() {
        return instance;
    }
}
