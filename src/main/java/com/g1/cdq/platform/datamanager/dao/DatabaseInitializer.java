package com.g1.cdq.platform.datamanager.dao;

import com.g1.cdq.platform.datamanager.DatabaseMetaData;

/**
 * Responsible for creating and checking data schema for a database.
 */
public interface DatabaseInitializer {
    /**
     * Checks schema for a database.
     * @param metaData the definition of the schema which will be checked
     * @throws DatabaseInitializerException if schema checking fails
     */
    public void checkSchema(DatabaseMetaData metaData) throws DatabaseInitializerException;

    /**
     * Creates schema for a database.
     * @param metaData the definition of the schema which will be created
     */
    public void createSchema(DatabaseMetaData metaData);
}
