/*
 * Signals a resource node whose contents cannot be listed. The four constructors pass message and
 * cause unchanged to ResourceManagerException, not ResourceConnectorException.
 */
package com.g1.cdq.platform.resourcemanager;

public class UnlistableResourceNodeException extends ResourceManagerException {
    public UnlistableResourceNodeException() {
        super();
    }

    public UnlistableResourceNodeException(String msg) {
        super(msg);
    }

    public UnlistableResourceNodeException(Throwable cause) {
        super(cause);
    }

    public UnlistableResourceNodeException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
