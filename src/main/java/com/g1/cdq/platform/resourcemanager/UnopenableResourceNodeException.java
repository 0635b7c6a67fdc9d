/*
 * Signals a resource node that cannot be opened. The four constructors pass message and cause
 * unchanged to ResourceManagerException, not ResourceConnectorException.
 */
package com.g1.cdq.platform.resourcemanager;

public class UnopenableResourceNodeException extends ResourceManagerException {
    public UnopenableResourceNodeException() {
        super();
    }

    public UnopenableResourceNodeException(String msg) {
        super(msg);
    }

    public UnopenableResourceNodeException(Throwable cause) {
        super(cause);
    }

    public UnopenableResourceNodeException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
