package com.g1.cdq.common.lang;

/**
 * Static helpers for raising exceptions.
 */
public final class ExceptionUtilities {
    private ExceptionUtilities() {
        // do nothing
    }

    /**
     * Attaches the cause to the given exception and throws it.
     */
    public static void throwRuntimeException(RuntimeException exception, Throwable cause) {
        // initCause throws IllegalStateException if the exception was created with a cause
        // already.
        exception.initCause(cause);
        throw exception;
    }
}
