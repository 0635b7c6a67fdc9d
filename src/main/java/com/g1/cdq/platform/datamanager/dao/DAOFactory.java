package com.g1.cdq.platform.datamanager.dao;

import com.g1.cdq.platform.datamanager.DatabaseMetaData;

/**
 * Provides access to data access objects which manage database operations.
 */
public interface DAOFactory {
    /**
     * Starts the database.
     * @param databaseName the name of the database
     */
    public void start(String databaseName);

    /**
     * Optimizes the database. The optimization strategy is determined
     * by the DAOFactory implementation.
     * @param databaseName the name of the database to optimize
     */
    public void optimize(String databaseName);

    /**
     * Shuts down the database.
     * @param databaseName the name of the database to shut down
     */
    public void shutdown(String databaseName);

    /**
     * Returns a DAO for accessing the database.
     * @param metaData the database schema
     * @return a DAO for accessing the database
     */
    public DataSetDAO getDataSetDAO(DatabaseMetaData metaData);
}
