/*
 * Signals an unlicensed resource node. Each of the four constructors hands its message and cause
 * unchanged to ResourceConnectorException.
 */
package com.g1.cdq.platform.resourcemanager;

public class UnlicensedResourceNodeException extends ResourceConnectorException {
    public UnlicensedResourceNodeException() {
    }

    public UnlicensedResourceNodeException(String msg) {
        super(msg);
    }

    public UnlicensedResourceNodeException(Throwable cause) {
        super(cause);
    }

    public UnlicensedResourceNodeException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
