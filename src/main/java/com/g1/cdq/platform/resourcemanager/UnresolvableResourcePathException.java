package com.g1.cdq.platform.resourcemanager;

/**
 * An exception to be thrown when the path leading a resource does not
 * exist or cannot be found.
 *
 */
public class UnresolvableResourcePathException extends ResourceManagerException {
    /**
     * Raised for a path that cannot be resolved; carries an optional message and cause.
     */
    public UnresolvableResourcePathException() {
        super();
    }

    public UnresolvableResourcePathException(String msg) {
        super(msg);
    }

    public UnresolvableResourcePathException(Throwable cause) {
        super(cause);
    }

    public UnresolvableResourcePathException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
