/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.sdk.toolkit.util.lang;

import org.zenritec.commons.util.lang.Strings;

public final class StrUtil {

    private StrUtil() {
    }

    public static String defaultIfEmpty(String str, String defaultStr) {
        return Strings.defaultIfEmpty(str, defaultStr);
    }
}
