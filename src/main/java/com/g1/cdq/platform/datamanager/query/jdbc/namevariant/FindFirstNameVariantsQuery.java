/*
 * Finds first-name variants of a given name, optionally narrowed by culture and gender, and
 * reports each variant with its culture name and an M or F code. setUp loads culture names in
 * upper case into a forward map (name to id) and a reverse map (id to name). setParameter
 * normalises the inputs into _name, _cultureId and _genderId. execute chooses one of four SQL
 * shapes by which filters are set, and prepares and caches a separate statement for each shape.
 * Each row goes through the builder, and tearDown closes the cached statements.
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

public class FindFirstNameVariantsQuery implements JdbcQueryStrategy 
{
	private static final String PARAMETER_NAME = "FirstName";
	private static final String PARAMETER_CULTURE = "Culture";
	private static final String PARAMETER_GENDER = "Gender";
	
	/**
	 * With no filters, a variant of type 2 is kept only if its culture and its gender each appear
	 * among the input name's own type-2 name_culture rows; the name text is bound to all three
	 * placeholders.
	 */
	private static final String NO_CULTURE_NO_GENDER_SQL =
		  "select n.name_text, nc.culture_id, nc.gender_id "
		+ "from name_variation nv "
		+ "inner join name_culture nc on (nv.name_type_id = 2 and nv.segment_id = nc.segment_id and nv.to_name_id = nc.name_id) "
		+ "inner join name n on (nc.segment_id = n.segment_id and nc.name_id = n.id) "
		+ "where nv.from_name_id = (select id from name where name_text = ?) "
		+ "and nc.culture_id in (select nc2.culture_id from name n2 inner join name_culture nc2 on (n2.segment_id = nc2.segment_id and n2.id = nc2.name_id and nc2.name_type_id = 2) where n2.name_text = ?) "
		+ "and nc.gender_id  in (select nc2.gender_id from name n2 inner join name_culture nc2 on (n2.segment_id = nc2.segment_id and n2.id = nc2.name_id and nc2.name_type_id = 2) where n2.name_text = ?)";
	
	/**
	 * With both filters, the variant must match the given culture and gender exactly; the
	 * placeholders take name, culture id and gender id in that order.
	 */
	private static final String CULTURE_AND_GENDER_SQL =
		  "select n.name_text, nc.culture_id, nc.gender_id "
		+ "from name_variation nv "
		+ "inner join name_culture nc on (nv.name_type_id = 2 and nv.segment_id = nc.segment_id and nv.to_name_id = nc.name_id) "
		+ "inner join name n on (nc.segment_id = n.segment_id and nc.name_id = n.id) "
		+ "where nv.from_name_id = (select id from name where name_text = ?) "
		+ "and nc.culture_id = ? "
		+ "and nc.gender_id = ?";
	
	/**
	 * With only a gender, the variant's culture must be one under which the input name is listed
	 * with that gender; the placeholders take name, name, gender, gender.
	 */
	private static final String GENDER_ONLY_SQL =
		  "select n.name_text, nc.culture_id, nc.gender_id "
		+ "from name_variation nv "
		+ "inner join name_culture nc on (nv.name_type_id = 2 and nv.segment_id = nc.segment_id and nv.to_name_id = nc.name_id) "
		+ "inner join name n on (nc.segment_id = n.segment_id and nc.name_id = n.id) "
		+ "where nv.from_name_id = (select id from name where name_text = ?) "
		+ "and nc.culture_id in (select nc2.culture_id from name n2 inner join name_culture nc2 on (n2.segment_id = nc2.segment_id and n2.id = nc2.name_id and nc2.name_type_id = 2) where n2.name_text = ? and nc2.gender_id = ?) "
		+ "and nc.gender_id = ?";
	
	/**
	 * With only a culture, the variant's gender must be one the input name has in any culture; the
	 * placeholders take name, culture id, name.
	 */
	private static final String CULTURE_ONLY_SQL =
		  "select n.name_text, nc.culture_id, nc.gender_id "
		+ "from name_variation nv "
		+ "inner join name_culture nc on (nv.name_type_id = 2 and nv.segment_id = nc.segment_id and nv.to_name_id = nc.name_id) "
		+ "inner join name n on (nc.segment_id = n.segment_id and nc.name_id = n.id) "
		+ "where nv.from_name_id = (select id from name where name_text = ?) "
		+ "and nc.culture_id = ? "
		+ "and nc.gender_id  in (select nc2.gender_id from name n2 inner join name_culture nc2 on (n2.segment_id = nc2.segment_id and n2.id = nc2.name_id and nc2.name_type_id = 2) where n2.name_text = ?)";

	private Connection _conn;
	/**
	 * One cached statement for each SQL shape, prepared on first use and reused until tearDown.
	 */
	private PreparedStatement _noCultureNoGenderStmt;
	private PreparedStatement _cultureOnlyStmt;
	private PreparedStatement _genderOnlyStmt;
	private PreparedStatement _cultureGenderStmt;
	
	private String _name;
	/**
	 * Null means no filter. A Culture value that is null or not in the map sets _cultureId back to
	 * null, while _genderId is only ever set to 1 or 2 and no parameter value clears it.
	 */
	private Integer _cultureId;
	private Integer _genderId;
	/**
	 * Keys are upper-cased so culture lookups ignore case.
	 */
	private Map<String, Integer> _cultureMap = new HashMap<String, Integer>();
	// reverse lookup of _cultureMap, used to report the culture name of each result
	private Map<Integer, String> _cultureNames = new HashMap<Integer, String>();
	
	private static final String[] outputColumns = {
	    "NameVariant", 
	    "Culture", 
	    "Gender" 
	};
	
	/* (non-Javadoc)
	 * @see com.g1.cdq.platform.datamanager.query.JdbcQueryStrategy#getOutputColumnName(int)
	 */
	public String getOutputColumnName(int columnIndex) {
	    // Valid indexes are 0..2; any other index throws ArrayIndexOutOfBoundsException.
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
			resultSet= stmt.executeQuery("SELECT ID, CULTURE_NAME FROM CULTURE");
			while (resultSet.next()) {
				int cultureId = resultSet.getInt(1);
				// Upper-casing happens before both puts, so a stored culture "abc" is matched by
				// any casing and is reported back as "ABC".
				String cultureName = resultSet.getString(2).toUpperCase();
				_cultureMap.put(cultureName, cultureId);
				_cultureNames.put(cultureId, cultureName);
			}
		} finally {
			ResultSetUtilities.closeResultSetQuietly(resultSet);
			StatementUtilities.closeStatementQuietly(stmt);
		}
	}
    
	/* (non-Javadoc)
	 * @see com.g1.cdq.platform.datamanager.query.JdbcQueryStrategy#setParameter(java.lang.String, java.lang.Object)
	 */
    public void setParameter(String paramName, Object value) throws SQLException {
    	if (paramName.equals(PARAMETER_NAME))
    		_name = (String)value;
    	else if (paramName.equals(PARAMETER_CULTURE))
    		_cultureId = _cultureMap.get(value == null ? null : ((String)value).toUpperCase());
    	else if (paramName.equals(PARAMETER_GENDER)) {
    		// Only the first non-blank character is read, case-insensitively: " female" gives 'F'
    		// and id 2, and "m" gives id 1, while null, blank or other input leaves the gender
    		// unchanged.
    		String sval = (String)value;
    		if (sval != null) {
    			sval = sval.trim();
    			if (sval.length() > 0) {
		    		char ch = Character.toUpperCase(sval.charAt(0));
		    		if (ch == 'M')
		    			_genderId = 1;
		    		else if (ch == 'F')
		    			_genderId = 2;
    			}
    		}
    	}
    }
    
	/* (non-Javadoc)
	 * @see com.g1.cdq.platform.datamanager.query.JdbcQueryStrategy#execute(com.g1.cdq.platform.datamanager.query.QueryResultsBuilder)
	 */
    public void execute(QueryResultsBuilder builder) throws SQLException {
    	if (_name == null)
    		throw new IllegalStateException("A name parameter value must be provided!");
    	
    	PreparedStatement stmt = null;
    	
    	// The four branches cover every null/non-null combination of culture and gender, and each
    	// binds exactly the placeholders of its own SQL.
    	if (_cultureId != null && _genderId != null) {
    		stmt = _cultureGenderStmt = prepareStatementIfNecessary(CULTURE_AND_GENDER_SQL, _cultureGenderStmt);
    		stmt.setString(1, _name);
    		stmt.setInt(2, _cultureId);
    		stmt.setInt(3, _genderId);
    	} else if (_cultureId != null && _genderId == null) {
    		stmt = _cultureOnlyStmt = prepareStatementIfNecessary(CULTURE_ONLY_SQL, _cultureOnlyStmt);
    		stmt.setString(1, _name);
    		stmt.setInt(2, _cultureId);
    		// The name is bound a second time for the subquery that collects the input name's
    		// genders.
    		stmt.setString(3, _name);
    	} else if (_cultureId == null && _genderId != null) {
    		stmt = _genderOnlyStmt = prepareStatementIfNecessary(GENDER_ONLY_SQL, _genderOnlyStmt);
    		stmt.setString(1, _name);
    		stmt.setString(2, _name);
    		stmt.setInt(3, _genderId);
    		// The gender is bound twice, once inside the culture subquery and once for the
    		// variant's own gender.
    		stmt.setInt(4, _genderId);
    	} else {
    		stmt = _noCultureNoGenderStmt = prepareStatementIfNecessary(NO_CULTURE_NO_GENDER_SQL, _noCultureNoGenderStmt);
            stmt.setString(1, _name);
            stmt.setString(2, _name);
            stmt.setString(3, _name);
    	}
    	
    	ResultSet resultSet = stmt.executeQuery();
    	try {
    		while (resultSet.next()) {
                builder.beginResult();
                // getInt returns 0 when the column is SQL NULL.
                int cultureId = resultSet.getInt(2);
                int genderId = resultSet.getInt(3);
                builder.setColumn(0, resultSet.getString(1));
                // A culture id missing from the reverse map puts null in the Culture column.
                builder.setColumn(1, _cultureNames.get(cultureId));
                // Any gender id other than 1 is reported as "F", including 0 from a NULL column.
                if (genderId == 1)
                    builder.setColumn(2, "M");
                else
                    builder.setColumn(2, "F");
                builder.setSegmentType("NV");
                builder.endResult();
    		}
    	} finally {
    		// Only the result set is closed, and the statement stays cached for the next execute.
    		ResultSetUtilities.closeResultSetQuietly(resultSet);
    	}
    }
	
    /* (non-Javadoc)
     * @see com.g1.cdq.platform.datamanager.query.JdbcQueryStrategy#tearDown()
     */
	public void tearDown() throws SQLException {
		// Releases every cached statement; the connection itself is not closed here.
		StatementUtilities.closeStatementQuietly(_noCultureNoGenderStmt);
		StatementUtilities.closeStatementQuietly(_genderOnlyStmt);
		StatementUtilities.closeStatementQuietly(_cultureOnlyStmt);
		StatementUtilities.closeStatementQuietly(_cultureGenderStmt);
	}
	
	/**
	 * Returns current when it is non-null; otherwise prepares on the connection from setUp, so
	 * setUp must have run first.
	 */
	private PreparedStatement prepareStatementIfNecessary(String sql, PreparedStatement current) throws SQLException {
		if (current != null)
			return current;
		else
			return _conn.prepareStatement(sql);
	}
}
