/*
 * Base JDBC query strategy. Subclasses supply the SQL, the input parameter names and positions,
 * and how rows go into the builder; this class prepares the statement, binds parameters by name
 * and runs the query. Calls must come in the order setUp, setParameter, execute, tearDown, since
 * each later step uses the PreparedStatement and name map that setUp creates.
 */
package com.g1.cdq.platform.datamanager.query.jdbc;

import com.g1.cdq.common.lang.ExceptionUtilities;
import com.g1.cdq.common.sql.ResultSetUtilities;
import com.g1.cdq.common.sql.StatementUtilities;
import com.g1.cdq.platform.datamanager.query.JdbcQueryStrategy;
import com.g1.cdq.platform.datamanager.query.QueryResultsBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractQueryStrategy implements JdbcQueryStrategy {

	private static final Log log = LogFactory.getLog(AbstractQueryStrategy.class);

	private Connection _conn;

	private Map<String, Integer> _paramIndexMap;

	private PreparedStatement _stmt;

	protected AbstractQueryStrategy() {
	}

	protected abstract String getSql();

	protected abstract int getInputParameterCount();

	protected abstract int getInputParameterPosition(int index);

	protected abstract String getInputParameterName(int index);

	protected abstract void buildResults(QueryResultsBuilder builder, ResultSet resultSet)
			throws SQLException;

	public void setUp(Connection conn) throws SQLException {
		_conn = conn;

		prepareStatement();

		createPositionMaps();
	}

	public void setParameter(String name, Object value) throws SQLException {
		Integer paramIndex = _paramIndexMap.get(name);
		if (paramIndex == null) {
			throw new IllegalArgumentException("Invalid parameter name " + name);
		}

		setStatementParameter(paramIndex, value);
	}

	public void execute(QueryResultsBuilder builder) throws SQLException {
		ResultSet resultSet = _stmt.executeQuery();
		// The result set is closed even if buildResults throws.
		try {
			buildResults(builder, resultSet);
		} finally {
			ResultSetUtilities.closeResultSetQuietly(resultSet);
		}
	}

	/**
	 * Closes only the statement; the connection passed to setUp is left to the caller.
	 */
	public void tearDown() throws SQLException {
		closeStatement();
	}

	private void createPositionMaps() {
		_paramIndexMap = new HashMap<String, Integer>();
		// Maps each name to its index i, not its JDBC position. For example, names a and b give
		// {a=0, b=1}, and setParameter("b", v) then binds v at getInputParameterPosition(1). A
		// repeated name keeps the later index.
		for (int i = 0; i < getInputParameterCount(); i++) {
			_paramIndexMap.put(getInputParameterName(i), i);
		}
	}

	private void setStatementParameter(int paramIndex, Object value) {
		try {
			_stmt.setObject(getInputParameterPosition(paramIndex), value);
		} catch (SQLException e) {
			// A SQLException while binding goes to ExceptionUtilities together with an
			// IllegalStateException instead of leaving as a SQLException.
			ExceptionUtilities.throwRuntimeException(
					new IllegalStateException("Couldn't set parameter"), e);
		}
	}

	private void prepareStatement() throws SQLException {
		String sql = getSql();
		if (log.isDebugEnabled()) {
			log.debug(sql);
		}

		_stmt = _conn.prepareStatement(sql);
	}

	private void closeStatement() {
		StatementUtilities.closeStatementQuietly(_stmt);
	}
}
