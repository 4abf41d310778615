/*
 * Tests the initializer that publishes the local instance's metadata and the
 * spring.cluster.metadata.* properties as the dubbo.labels system property. Each label is prefixed
 * with the app service id, and labels are separated by semicolons. The system property and the
 * static AppContext both outlive a test, so both are reset after each one.
 */
package org.zenritec.dubbo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.util.TestPropertyValues;
import org.springframework.context.support.GenericApplicationContext;
import org.zenritec.core.application.AppContext;
import org.zenritec.core.application.AppInstance;
import org.zenritec.core.exception.ApplicationBootstrapException;
import org.zenritec.dubbo.core.bootstrap.DubboApplicationInitializer;

class DubboApplicationInitializerTest {

    @AfterEach
    void clear() {
        System.clearProperty("dubbo.labels");
        AppContext.setInstance(null);
    }

    private static void initialize(String... properties) {
        GenericApplicationContext context = new GenericApplicationContext();
        TestPropertyValues.of(properties).applyTo(context);
        new DubboApplicationInitializer().initialize(context);
    }

    @Test
    void publishesInstanceAndClusterMetadataAsLabels() {
        // Instance metadata wins a clash: region=west beats the cluster's region=east, while
        // env=dev, which the instance lacks, is added.
        AppContext.setInstance(new AppInstance("greeter", Map.of("__zone", "a", "region", "west")));
        initialize("spring.cluster.metadata.region=east", "spring.cluster.metadata.env=dev");
        assertEquals(Set.of("greeter.__zone=a", "greeter.region=west", "greeter.env=dev"),
                     Set.of(System.getProperty("dubbo.labels").split(";")));
    }

    @Test
    void failsWithoutLocalInstance() {
        // clear() has left AppContext empty, so the initializer finds no local instance and is
        // expected to throw.
        assertThrows(ApplicationBootstrapException.class, DubboApplicationInitializerTest::initialize);
    }

    @Test
    void leavesSpringCloudContextsAlone() {
        initialize("spring.cloud.bootstrap.enabled=true");
        assertNull(System.getProperty("dubbo.labels"));
    }
}
