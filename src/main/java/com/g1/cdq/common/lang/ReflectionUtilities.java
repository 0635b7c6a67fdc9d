package com.g1.cdq.common.lang;

/**
 * Static helpers for creating objects by reflection.
 */
public final class ReflectionUtilities {
    private ReflectionUtilities() {
        // do nothing
    }

    /**
     * Creates an instance through the public no-argument constructor. Reflection failures are
     * rethrown unchecked, with their cause.
     */
    public static Object newInstanceUnchecked(Class clazz) {
        try {
            // Only a public no-argument constructor is found. Its absence, or an exception the
            // constructor throws, both surface as IllegalStateException.
            return clazz.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't instantiate class " + clazz.getName(), e);
        }
    }
}
