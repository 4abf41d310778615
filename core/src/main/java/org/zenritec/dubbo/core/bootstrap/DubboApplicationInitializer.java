/*
 * Before the Spring context refreshes, turns the current application instance's metadata into
 * Dubbo labels published through the dubbo.labels system property. initialize skips Spring Cloud
 * environments and annotation-config contexts. It then merges cluster metadata bound from the
 * environment into the instance metadata and prefixes each key with the service id. The protected
 * hooks decide whether to run and where the instance comes from, so subclasses can change either.
 * Its order is the lowest precedence, so it runs after other ordered initializers.
 */
package org.zenritec.dubbo.core.bootstrap;

import java.util.Map;

import org.springframework.boot.context.properties.bind.BindResult;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.Ordered;
import org.springframework.core.ResolvableType;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.lang.NonNull;
import org.zenritec.commons.constants.SystemPropertiesConstants;
import org.zenritec.commons.util.Colls;
import org.zenritec.commons.util.lang.Strings;
import org.zenritec.commons.util.spring.Springs;
import org.zenritec.core.application.AppContext;
import org.zenritec.core.application.AppInstance;
import org.zenritec.core.cluster.ClusterMetadata;
import org.zenritec.core.exception.ApplicationBootstrapException;

public class DubboApplicationInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext>,
                                                            Ordered {

    @Override
    public void initialize(@NonNull ConfigurableApplicationContext configurableApplicationContext) {
        // Labels are built outside Spring Cloud only.
        if (!isNeedToInitialize(configurableApplicationContext)) {
            return;
        }
        // Annotation-config contexts also get no labels, even outside Spring Cloud.
        if (configurableApplicationContext instanceof AnnotationConfigApplicationContext) {
            return;
        }
        AppInstance instance = obtainAppInstance();
        // A missing instance is a bootstrap failure rather than a silent skip, because the labels
        // need its service id and metadata.
        if (instance == null) {
            throw new ApplicationBootstrapException("Failed to initialize instances");
        }
        String serviceId = instance.getAppServiceId();
        Map<String, String> labels = Colls.map();

        // 从环境配置中获取集群配置元数据，并合并到应用实例的元数据中
        BindResult<ClusterMetadata> bindResult = Binder.get(configurableApplicationContext.getEnvironment())
                                                       .bind(SystemPropertiesConstants.Zodiac.SPRING_CLUSTER_METADATA,
                                                             Bindable.of(ResolvableType.forClass(ClusterMetadata.class)));
        // Falls back to empty cluster metadata when the property is not bound.
        Map<String, String> clusterMetadata = bindResult.orElse(ClusterMetadata.newMetadata());
        // putIfAbsent keeps values the instance already has, so cluster metadata only fills
        // missing keys: instance zone=a with cluster zone=b leaves zone=a.
        clusterMetadata.forEach((k, v) -> {
            instance.getAppMetadata().putIfAbsent(k, v);
        });
        // ### build dubbo-label(s).
        instance.getAppMetadata().forEach((k, v) -> {
            // Each key becomes serviceId.key and null values become empty strings: service order
            // with metadata zone=a gives the label order.zone=a.
            labels.put(serviceId + "." + k, Strings.nullToEmpty(v));
        });

        // The property is published only when at least one label exists; empty metadata leaves
        // dubbo.labels untouched.
        if (!labels.isEmpty()) {
            String labelsValue = Colls.joinMap(labels, ";", "=");
            System.setProperty("dubbo.labels", labelsValue);
        }

    }

    @Override
    public int getOrder() {
        return Integer.MAX_VALUE;
    }

    /**
     * 是否需要初始化
     *
     * @param configurableApplicationContext 应用
     *
     * @return 不是 spring cloud 环境时为 true
     */
    protected boolean isNeedToInitialize(ConfigurableApplicationContext configurableApplicationContext) {
        return !this.isSpringCloudEnv(configurableApplicationContext);
    }

    /**
     * 获取应用实例
     *
     * @return 实例
     */
    protected AppInstance obtainAppInstance() {
        return AppContext.getInstance();
    }

    /**
     * 是否 spring cloud 环境
     *
     * @param configurableApplicationContext 应用
     *
     * @return 判断
     */
    protected boolean isSpringCloudEnv(ConfigurableApplicationContext configurableApplicationContext) {
        ConfigurableEnvironment configurableEnvironment = configurableApplicationContext.getEnvironment();
        // Either check alone counts as Spring Cloud, which makes isNeedToInitialize false and
        // skips labelling.
        return Springs.isSpringCloudContext(configurableEnvironment)
               || Springs.isSpringCloudBootstrapEnabled(configurableEnvironment);
    }

}
