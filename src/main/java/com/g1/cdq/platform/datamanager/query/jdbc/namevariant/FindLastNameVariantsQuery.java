/*
 * Finds spelling variants of a last name through JDBC, narrowed by an optional culture and gender.
 * setUp must run first: it loads the culture table into two maps, one from upper-cased culture
 * name to id and one back again. setParameter then records the name, the culture id looked up in
 * the first map, and a gender id. execute picks one of four SQL strings from which of culture and
 * gender are set, prepares that statement once, binds its parameters and turns each row into a
 * result of variant text, culture name and "M" or "F". tearDown closes the cached statements.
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

public class FindLastNameVariantsQuery
  implements JdbcQueryStrategy
{
  
  
  private static final String PARAMETER_NAME = "LastName";
  private static final String PARAMETER_CULTURE = "Culture";
  private static final String PARAMETER_GENDER = "Gender";
  
  /**
   * Used when neither culture nor gender is set: variants are kept only in the cultures and
   * genders that the input name itself has under name_type_id 1, so all three placeholders take
   * the name.
   */
  private static final String NO_CULTURE_NO_GENDER_SQL =
    "select n.name_text, nc.culture_id, nc.gender_id from name_variation nv " +
    "inner join name_culture nc on (nv.name_type_id = 1 and nv.segment_id = nc.segment_id " +
      "and nv.to_name_id = nc.name_id) " +
    "inner join name n on (nc.segment_id = n.segment_id and nc.name_id = n.id) " +
    "where nv.from_name_id = (select id from name where name_text = ?) " +
      "and nc.culture_id in (select nc2.culture_id from name n2 " +
                           "inner join name_culture nc2 on (n2.segment_id = nc2.segment_id and n2.id = nc2.name_id and nc2.name_type_id = 1) " +
                           "where n2.name_text = ?) " +
      "and nc.gender_id  in (select nc2.gender_id from name n2 " +
                           "inner join name_culture nc2 on (n2.segment_id = nc2.segment_id and n2.id = nc2.name_id and nc2.name_type_id = 1) " +
                           "where n2.name_text = ?)";
  
  
  /**
   * Both filters set: the placeholders take the name, the culture id and the gender id, in that
   * order.
   */
  private static final String CULTURE_AND_GENDER_SQL =
    "select n.name_text, nc.culture_id, nc.gender_id from name_variation nv " +
    "inner join name_culture nc on (nv.name_type_id = 1 and nv.segment_id = nc.segment_id " +
      "and nv.to_name_id = nc.name_id) " +
    "inner join name n on (nc.segment_id = n.segment_id and nc.name_id = n.id) " +
    "where nv.from_name_id = (select id from name where name_text = ?) " +
      "and nc.culture_id = ? and nc.gender_id = ?";
  
  
  /**
   * Gender only: the culture is limited to cultures where the input name has that same gender, so
   * the placeholders take name, name, gender id, gender id.
   */
  private static final String GENDER_ONLY_SQL =
    "select n.name_text, nc.culture_id, nc.gender_id from name_variation nv " +
    "inner join name_culture nc on (nv.name_type_id = 1 and nv.segment_id = nc.segment_id " +
      "and nv.to_name_id = nc.name_id) " +
    "inner join name n on (nc.segment_id = n.segment_id and nc.name_id = n.id) " +
    "where nv.from_name_id = (select id from name where name_text = ?) " +
      "and nc.culture_id in (select nc2.culture_id from name n2 " +
                            "inner join name_culture nc2 on (n2.segment_id = nc2.segment_id and n2.id = nc2.name_id and nc2.name_type_id = 1) " +
                            "where n2.name_text = ? and nc2.gender_id = ?) " +
      "and nc.gender_id = ?";
  
  
  /**
   * Culture only: the gender is limited to genders the input name has, so the placeholders take
   * name, culture id, name.
   */
  private static final String CULTURE_ONLY_SQL =
    "select n.name_text, nc.culture_id, nc.gender_id from name_variation nv " +
    "inner join name_culture nc on (nv.name_type_id = 1 and nv.segment_id = nc.segment_id " +
      "and nv.to_name_id = nc.name_id) " +
    "inner join name n on (nc.segment_id = n.segment_id and nc.name_id = n.id) " +
    "where nv.from_name_id = (select id from name where name_text = ?) " +
      "and nc.culture_id = ? and nc.gender_id  in (select nc2.gender_id from name n2 " +
                                                   "inner join name_culture nc2 on (n2.segment_id = nc2.segment_id and n2.id = nc2.name_id and nc2.name_type_id = 1) " +
                                                   "where n2.name_text = ?)";
  
  
  /**
   * Stored by setUp and later used to prepare statements; this class never closes it.
   */
  private Connection _conn;
  
  /**
   * Each statement is prepared on the first execute that needs it and reused by later calls, until
   * tearDown closes it.
   */
  private PreparedStatement _noCultureNoGenderStmt;
  private PreparedStatement _cultureOnlyStmt;
  private PreparedStatement _genderOnlyStmt;
  private PreparedStatement _cultureGenderStmt;
  
  private String _name;
  /**
   * Stays null when no culture is given or the name is not in _cultureMap, and execute then takes
   * a branch with no culture filter.
   */
  private Integer _cultureId;
  private Integer _genderId;
  /**
   * Keys are upper-cased in setUp, so the Culture parameter can match in any letter case.
   */
  private Map<String, Integer> _cultureMap = new HashMap<String, Integer>();
  // Reverse of _cultureMap, used to report the culture of each result.
  private Map<Integer, String> _cultureNames = new HashMap<Integer, String>();
  private static final String[] outputColumns = { "NameVariant", "Culture", "Gender" };
  
  
  @Override
  public String getOutputColumnName( int columnIndex )
  {
    // columnIndex must be 0, 1 or 2, or the array access throws.
    return outputColumns[ columnIndex ];
  }
  
  @Override
  public void setUp( Connection conn ) throws SQLException
  {
    _conn = conn;
    
    Statement stmt = null;
    ResultSet resultSet = null;
    
    try
    {
      stmt = _conn.createStatement();
      resultSet = stmt.executeQuery( "SELECT ID, CULTURE_NAME FROM CULTURE" );
      
      while ( resultSet.next() )
      {
        int cultureId = resultSet.getInt( 1 );
        // Upper-casing here matches the upper-casing of the Culture value in setParameter, so
        // "english" and "English" find the same id.
        String cultureName = resultSet.getString( 2 ).toUpperCase();
        _cultureMap.put( cultureName, cultureId );
        _cultureNames.put( cultureId, cultureName );
      }
    }
    finally
    {
      // Both are closed in the finally block even if the query throws; the connection stays open
      // for the later statements.
      ResultSetUtilities.closeResultSetQuietly( resultSet );
      StatementUtilities.closeStatementQuietly( stmt );
    }
  }
  
  @Override
  public void setParameter( String paramName, Object value ) throws SQLException
  {
    // Parameter names other than the three constants are ignored; each value must be a String, or
    // the cast throws ClassCastException.
    if ( paramName.equals( PARAMETER_NAME ) )
    {
      _name = (String)value;
    }
    else if ( paramName.equals( PARAMETER_CULTURE ) )
    {
      // Example: "german" becomes "GERMAN" and maps to its id; a null value or an unknown name
      // stores null.
      _cultureId = _cultureMap.get( value == null ? null : ( (String)value ).toUpperCase() );
    }
    else if ( paramName.equals( PARAMETER_GENDER ) )
    {
      String sval = (String)value;
      if ( sval != null )
      {
        sval = sval.trim();
        if ( sval.length() > 0 )
        {
          // Only the first non-blank character counts: " female" trims to "female", gives 'F' and
          // sets 2, while any letter other than M or F leaves _genderId as it was.
          char ch = Character.toUpperCase( sval.charAt( 0 ) );
          if ( ch == 'M' )
          {
            _genderId = 1;
          }
          else if ( ch == 'F' )
          {
            _genderId = 2;
          }
        }
      }
    }
  }
  
  @Override
  public void execute( QueryResultsBuilder builder ) throws SQLException
  {
    // Checked before any statement is prepared, so a missing name prepares nothing.
    if ( _name == null )
    {
      throw new IllegalStateException( "A name parameter value must be provided!" );
    }
    
    PreparedStatement stmt = null;
    
    // The binding order in each branch must follow the placeholder order of its SQL string;
    // changing one without the other shifts the parameters.
    if ( _cultureId != null && _genderId != null )
    {
      // The chained assignment caches the prepared statement in its field, so the next call with
      // this combination reuses it.
      stmt = _cultureGenderStmt =
             prepareStatementIfNecessary( CULTURE_AND_GENDER_SQL, _cultureGenderStmt );
      stmt.setString( 1, _name );
      stmt.setInt( 2, _cultureId );
      stmt.setInt( 3, _genderId );
    }
    else if ( _cultureId != null && _genderId == null )
    {
      stmt = _cultureOnlyStmt =
             prepareStatementIfNecessary( CULTURE_ONLY_SQL, _cultureOnlyStmt );
      stmt.setString( 1, _name );
      stmt.setInt( 2, _cultureId );
      stmt.setString( 3, _name );
    }
    else if ( _cultureId == null && _genderId != null )
    {
      stmt = _genderOnlyStmt =
             prepareStatementIfNecessary( GENDER_ONLY_SQL, _genderOnlyStmt );
      stmt.setString( 1, _name );
      // The second name and the second gender id feed the subquery that limits the cultures.
      stmt.setString( 2, _name );
      stmt.setInt( 3, _genderId );
      stmt.setInt( 4, _genderId );
    }
    else
    {
      stmt = _noCultureNoGenderStmt =
             prepareStatementIfNecessary( NO_CULTURE_NO_GENDER_SQL, _noCultureNoGenderStmt );
      stmt.setString( 1, _name );
      stmt.setString( 2, _name );
      stmt.setString( 3, _name );
    }
    
    // Only the result set is closed afterwards; the statement stays open for reuse.
    ResultSet resultSet = stmt.executeQuery();
    try
    {
      while ( resultSet.next() )
      {
        builder.beginResult();
        // getInt returns 0 for SQL NULL.
        int cultureId = resultSet.getInt( 2 );
        int genderId = resultSet.getInt( 3 );
        builder.setColumn( 0, resultSet.getString( 1 ) );
        // Culture ids that were not loaded in setUp give a null culture name.
        builder.setColumn( 1, _cultureNames.get( cultureId ) );
        // Gender id 1 is reported as "M", and every other id, 0 included, is reported as "F".
        if ( genderId == 1 )
        {
          builder.setColumn( 2, "M" );
        }
        else
        {
          builder.setColumn( 2, "F" );
        }
        // Every row is tagged with the segment type "NV".
        builder.setSegmentType( "NV" );
        builder.endResult();
      }
    }
    finally
    {
      ResultSetUtilities.closeResultSetQuietly( resultSet );
    }
  }
  
  @Override
  public void tearDown() throws SQLException
  {
    StatementUtilities.closeStatementQuietly( _noCultureNoGenderStmt );
    StatementUtilities.closeStatementQuietly( _genderOnlyStmt );
    StatementUtilities.closeStatementQuietly( _cultureOnlyStmt );
    StatementUtilities.closeStatementQuietly( _cultureGenderStmt );
  }
  
  /**
   * Returns current when it is already prepared; otherwise it prepares sql on the stored
   * connection, and the caller saves the result in its field.
   */
  private PreparedStatement prepareStatementIfNecessary( String sql, PreparedStatement current )
    throws SQLException
  {
    if ( current != null )
    {
      return current;
    }
    else
    {
      return _conn.prepareStatement( sql );
    }
  }
}
