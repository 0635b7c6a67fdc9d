/*
 * Checks whether a name-variation link exists from one name text to another, and emits one result
 * for each matching pair. setUp stores the connection and loads a map from culture name to culture
 * id. setParameter records the two names and a culture id and gender id. execute filters on the
 * two names only, using a prepared statement that it builds once and reuses. tearDown closes the
 * cached statements, so setUp must run before the other calls.
 */
package com.g1.cdq.platform.datamanager.query.jdbc.namevariant;

import com.g1.cdq.common.sql.ResultSetUtilities;
import com.g1.cdq.common.sql.StatementUtilities;
import com.g1.cdq.platform.datamanager.query.JdbcQueryStrategy;
import com.g1.cdq.platform.datamanager.query.QueryResultsBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class CheckNameVariantsQuery implements JdbcQueryStrategy {

	private static final String PARAMETER_NAME1 = "Name1";
    private static final String PARAMETER_NAME2 = "Name2";
	private static final String PARAMETER_CULTURE = "Culture";
	private static final String PARAMETER_GENDER = "Gender";
	
	/**
	 * Joins name to itself through name_variation on matching segment_id and ids, so a row appears
	 * for each link from a name whose text is Name1 to a name in the same segment whose text is
	 * Name2.
	 */
	private static final String NO_CULTURE_NO_GENDER_SQL =
		  "select n1.name_text, n2.name_text "
		+ "from name n1 "
		+ "inner join name_variation nv on (n1.segment_id = nv.segment_id and n1.id = nv.from_name_id)"
		+ "inner join name n2 on (nv.segment_id = n2.segment_id and nv.to_name_id = n2.id)"
		+ "where n1.name_text = ? and n2.name_text = ?";
	
	private Connection _conn;
	/**
	 * Each statement stays null until prepareStatementIfNecessary first prepares it, then stays
	 * open across execute calls until tearDown.
	 */
	private PreparedStatement _noCultureNoGenderStmt;
	private PreparedStatement _cultureOnlyStmt;
	private PreparedStatement _genderOnlyStmt;
	private PreparedStatement _cultureGenderStmt;
	
	private String _name1;
	private String _name2;
	private Integer _cultureId;
	private Integer _genderId;
	/**
	 * Filled in setUp and keyed by CULTURE_NAME exactly as stored, so lookups are case-sensitive;
	 * a Culture value with no matching key yields a null id.
	 */
	private Map<String, Integer> _cultureMap = new HashMap<String, Integer>();
	
	private static final String[] outputColumns = {
	    "Name1",
        "Name2"
	};
	
	public String getOutputColumnName(int columnIndex) {
	    // An index outside 0..1 throws ArrayIndexOutOfBoundsException.
	    return outputColumns[columnIndex];
	}
	
	/* (non-Javadoc)
	 * @see com.g1.cdq.platform.datamanager.query.JdbcQueryStrategy#setUp(java.sql.Connection)
	 */
	public void setUp(Connection conn) throws SQLException {
		_conn = conn;
		Statement stmt = null;
		ResultSet resultSet = null;
		try {
			stmt = _conn.createStatement();
			// If two rows share a culture name, the later row's id replaces the earlier one in the
			// map.
			resultSet= stmt.executeQuery("SELECT ID, CULTURE_NAME FROM CULTURE");
			while (resultSet.next()) {
				int cultureId = resultSet.getInt(1);
				_cultureMap.put(resultSet.getString(2), cultureId);
			}
		} finally {
			// Runs in finally so the statement and result set are released even when the query
			// fails; the connection stays open for later prepared statements.
			ResultSetUtilities.closeResultSetQuietly(resultSet);
			StatementUtilities.closeStatementQuietly(stmt);
		}
	}
    
	/* (non-Javadoc)
	 * @see com.g1.cdq.platform.datamanager.query.JdbcQueryStrategy#setParameter(java.lang.String, java.lang.Object)
	 */
    public void setParameter(String paramName, Object value) throws SQLException {
    	// Unknown parameter names are ignored, and a non-String value for a name or culture throws
    	// ClassCastException.
    	if (paramName.equals(PARAMETER_NAME1))
    		_name1 = (String)value;
    	else if (paramName.equals(PARAMETER_NAME2))
            _name2 = (String)value;
    	else if (paramName.equals(PARAMETER_CULTURE))
    		_cultureId = _cultureMap.get((String)value);
    	else if (paramName.equals(PARAMETER_GENDER)) {
    		// Only the exact strings "M" (id 1) and "F" (id 2) are recognised; any other value
    		// leaves the earlier gender id unchanged.
    		if ("M".equals(value))
    			_genderId = 1;
    		else if ("F".equals(value))
    			_genderId = 2;
    	}
    }
    
	/* (non-Javadoc)
	 * @see com.g1.cdq.platform.datamanager.query.JdbcQueryStrategy#execute(com.g1.cdq.platform.datamanager.query.QueryResultsBuilder)
	 */
    public void execute(QueryResultsBuilder builder) throws SQLException {
    	// Parameter fields persist between calls, so names set for one execute still apply to the
    	// next unless they are set again.
    	if (_name1 == null || _name2 == null)
    		throw new IllegalStateException("Name1 and Name2 parameter values must be provided!");
    	
    	PreparedStatement stmt = null;
    	
    	// The chained assignment caches the newly prepared statement, so later executes skip
    	// preparation and only rebind the two names.
    	stmt = _noCultureNoGenderStmt = prepareStatementIfNecessary(NO_CULTURE_NO_GENDER_SQL, _noCultureNoGenderStmt);
        stmt.setString(1, _name1);
        stmt.setString(2, _name2);
    	
    	ResultSet resultSet = stmt.executeQuery();
    	try {
    		// Each row becomes one result with both name texts; an empty result set produces no
    		// results.
    		while (resultSet.next()) {
                builder.beginResult();
                String name1 = resultSet.getString(1);
                String name2 = resultSet.getString(2);
                builder.setColumn(0, name1);
                builder.setColumn(1, name2);
                builder.setSegmentType("NV");
                builder.endResult();
    		}
    	} finally {
    		ResultSetUtilities.closeResultSetQuietly(resultSet);
    	}
    }
	
    /* (non-Javadoc)
     * @see com.g1.cdq.platform.datamanager.query.JdbcQueryStrategy#tearDown()
     */
	public void tearDown() throws SQLException {
		StatementUtilities.closeStatementQuietly(_noCultureNoGenderStmt);
		StatementUtilities.closeStatementQuietly(_genderOnlyStmt);
		StatementUtilities.closeStatementQuietly(_cultureOnlyStmt);
		StatementUtilities.closeStatementQuietly(_cultureGenderStmt);
	}

	/**
	 * Returns current unchanged when it is non-null; otherwise prepares on the connection from
	 * setUp, so setUp must have run first.
	 */
	private PreparedStatement prepareStatementIfNecessary(String sql, PreparedStatement current) throws SQLException {
		if (current != null)
			return current;
		else
			return _conn.prepareStatement(sql);
	}
}
