/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.commons.logging;

import org.slf4j.Logger;
import org.slf4j.helpers.SubstituteLogger;

/**
 * An slf4j logger that hands every call to the slf4j logger it wraps.
 */
public class SmartSlf4jLogger extends SubstituteLogger {

    SmartSlf4jLogger(Logger delegate) {
        super(delegate.getName(), null, false);
        setDelegate(delegate);
    }
}
