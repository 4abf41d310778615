/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.core.cluster;

import java.util.HashMap;

public class ClusterMetadata extends HashMap<String, String> {

    public static ClusterMetadata newMetadata() {
        return new ClusterMetadata();
    }
}
