/*
 * Reports a jar that cannot be used as a resource jar, always naming the jar in the message. The
 * message is either "Invalid resource jar (<path>)" alone or that text followed by ": " and the
 * given detail, e.g. "Invalid resource jar (lib/x.jar): bad entry".
 */
package com.g1.cdq.platform.resourcemanager.impl;

import com.g1.cdq.platform.resourcemanager.ResourceConnectorException;

import java.io.File;

/**
 * Exception to indicate that a given JAR file is an invalid resource jar.
 *
 */
public class InvalidResourceJarException extends ResourceConnectorException {

    public InvalidResourceJarException(File jar) {
        super(createMessage(jar));
    }

    public InvalidResourceJarException(File jar, String message) {
        super(enhanceMessage(jar, message));
    }

    public InvalidResourceJarException(File jar, Throwable cause) {
        super(createMessage(jar), cause);
    }

    public InvalidResourceJarException(File jar, String message, Throwable cause) {
        super(enhanceMessage(jar, message), cause);
    }

    /**
     * Static, so it can build the message inside the super(...) call, before the instance exists.
     */
    private static String createMessage(File jar) {
        return "Invalid resource jar (" + jar + ')';
    }

    private static String enhanceMessage(File jar, String message) {
        return createMessage(jar) + ": " + message;
    }

}
