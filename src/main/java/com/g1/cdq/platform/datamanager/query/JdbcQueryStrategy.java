package com.g1.cdq.platform.datamanager.query;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A query run over JDBC: set up on a connection, given named parameters,
 * executed into a {@link QueryResultsBuilder}, then torn down.
 */
public interface JdbcQueryStrategy {

	/**
	 * Must be called first; setParameter and execute rely on state prepared here.
	 */
	void setUp(Connection conn) throws SQLException;

	String getOutputColumnName(int index);

	void setParameter(String name, Object obj) throws SQLException;

	void execute(QueryResultsBuilder resultsBuilder) throws SQLException;

	/**
	 * Releases what setUp acquired; the caller owns the connection.
	 */
	void tearDown() throws SQLException;
}
