/* Stand-in for the org.zenritec framework, which cannot be had: only the members this project calls. */
package org.zenritec.core.exception;

public class ApplicationBootstrapException extends RuntimeException {

    public ApplicationBootstrapException(String message) {
        super(message);
    }
}
