/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.core.bootstrap.discovery;

/**
 * Settings of the tag a call carries.
 */
public class SameTagPreferredStrategy {

    private boolean enabled;

    private boolean traceTagEnabled;

    private String traceTagKey;

    private boolean localTagEnabled;

    private String defaultTagKey;

    private String defaultTagValue;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isTraceTagEnabled() {
        return traceTagEnabled;
    }

    public void setTraceTagEnabled(boolean traceTagEnabled) {
        this.traceTagEnabled = traceTagEnabled;
    }

    public String getTraceTagKey() {
        return traceTagKey;
    }

    public void setTraceTagKey(String traceTagKey) {
        this.traceTagKey = traceTagKey;
    }

    public boolean isLocalTagEnabled() {
        return localTagEnabled;
    }

    public void setLocalTagEnabled(boolean localTagEnabled) {
        this.localTagEnabled = localTagEnabled;
    }

    public String getDefaultTagKey() {
        return defaultTagKey;
    }

    public void setDefaultTagKey(String defaultTagKey) {
        this.defaultTagKey = defaultTagKey;
    }

    public String getDefaultTagValue() {
        return defaultTagValue;
    }

    public void setDefaultTagValue(String defaultTagValue) {
        this.defaultTagValue = defaultTagValue;
    }
}
