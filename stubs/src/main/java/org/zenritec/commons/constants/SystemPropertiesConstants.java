/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.commons.constants;

public interface SystemPropertiesConstants {

    interface Zodiac {
        /** Prefix of the cluster metadata properties, e.g. spring.cluster.metadata.region=east. */
        String SPRING_CLUSTER_METADATA = "spring.cluster.metadata";
    }
}
