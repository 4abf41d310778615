/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.commons.util.spring;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;

public final class Springs {

    private Springs() {
    }

    /**
     * Spring Cloud's bootstrap context adds a property source named "bootstrap".
     */
    public static boolean isSpringCloudContext(ConfigurableEnvironment environment) {
        return environment.getPropertySources().contains("bootstrap");
    }

    public static boolean isSpringCloudBootstrapEnabled(ConfigurableEnvironment environment) {
        return environment.getProperty("spring.cloud.bootstrap.enabled", Boolean.class, false);
    }

    public static <T> ObjectProvider<T> getBeanProvider(ApplicationContext applicationContext, Class<T> type) {
        return applicationContext.getBeanProvider(type);
    }

    /**
     * Null when the context holds no such bean.
     */
    public static <T> T getBean(ApplicationContext applicationContext, Class<T> type) {
        return getBeanProvider(applicationContext, type).getIfAvailable();
    }
}
