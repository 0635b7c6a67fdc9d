package com.g1.cdq.platform.datamanager.dao;

/**
 * Raised when a database schema cannot be checked or is not as expected.
 */
public class DatabaseInitializerException extends Exception {
    /**
     * Checked, so every caller must handle or declare a schema failure.
     */
    public DatabaseInitializerException(String message) {
        super(message);
    }
}
