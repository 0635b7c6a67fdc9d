package com.g1.cdq.platform.datamanager.dao;

/**
 * Raised when a database has no schema installed yet.
 */
public class MissingSchemaException extends DatabaseInitializerException {
    /**
     * A subtype, so a missing schema can be caught apart from other schema failures.
     */
    public MissingSchemaException(String message) {
        super(message);
    }
}
