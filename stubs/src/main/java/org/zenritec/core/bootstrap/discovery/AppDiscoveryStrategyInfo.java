/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.core.bootstrap.discovery;

/**
 * Discovery strategy settings.
 */
public class AppDiscoveryStrategyInfo {

    private boolean enabled;

    private boolean sameZonePreferred;

    private SameTagPreferredStrategy sameTagPreferred = new SameTagPreferredStrategy();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSameZonePreferred() {
        return sameZonePreferred;
    }

    public void setSameZonePreferred(boolean sameZonePreferred) {
        this.sameZonePreferred = sameZonePreferred;
    }

    public SameTagPreferredStrategy getSameTagPreferred() {
        return sameTagPreferred;
    }

    public void setSameTagPreferred(SameTagPreferredStrategy sameTagPreferred) {
        this.sameTagPreferred = sameTagPreferred;
    }
}
