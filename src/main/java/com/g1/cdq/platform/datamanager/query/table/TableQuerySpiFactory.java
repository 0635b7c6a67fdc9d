/*
 * Creates table-backed query sessions and query objects for the data manager. The query names and
 * classes are read once, when the class is initialised, from numbered entries in
 * table-queries.properties. createQuerySpi makes a new instance of the class mapped to a name.
 * User-defined table types registered on a factory go into one map that every session it creates
 * holds by reference.
 */
package com.g1.cdq.platform.datamanager.query.table;

import com.g1.cdq.common.lang.ExceptionUtilities;
import com.g1.cdq.common.lang.ReflectionUtilities;
import com.g1.cdq.platform.datamanager.DatabaseMetaData;
import com.g1.cdq.platform.datamanager.QuerySessionSpi;
import com.g1.cdq.platform.datamanager.QuerySpi;
import com.g1.cdq.platform.datamanager.QuerySpiFactory;
import com.g1.cdq.platform.datamanager.query.table.userdefined.UserDefinedTableType;
import com.g1.cdq.platform.tablemanager.TableManager2;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class TableQuerySpiFactory
  implements QuerySpiFactory
{
  
  
  /**
   * Static, so the properties file is read once per class loader and every factory shares the
   * result.
   */
  private static final Map<String, Class> _queryMap = readQueries();
  
  
  private TableManager2 _tableManager;
  private Map<String, UserDefinedTableType> _userDefinedTableTypes;
  
  
  
  
  public TableQuerySpiFactory( TableManager2 tableManager )
  {
    _tableManager = tableManager;
    _userDefinedTableTypes = new HashMap<String, UserDefinedTableType>();
  }
  
  
  
  public void registerUserDefinedTableType( UserDefinedTableType tableType )
  {
    // Keyed by the type's user-defined name; registering another type with the same name replaces
    // the first.
    _userDefinedTableTypes.put( tableType.getUserDefinedType(), tableType );
  }
  
  
  @Override
  public QuerySessionSpi createQuerySessionSpi( DatabaseMetaData metaData )
  {
    // Each call makes a new session, but all of them share this factory's table manager and type
    // map.
    return new TableQuerySessionSpi( _tableManager, _userDefinedTableTypes );
  }
  
  @Override
  public QuerySpi createQuerySpi( QuerySessionSpi session, String queryName )
  {
    Class queryClass = _queryMap.get( queryName );
    return (QuerySpi)ReflectionUtilities.newInstanceUnchecked( queryClass );
  }
  
  
  private static Map<String,Class> readQueries()
  {
    Map<String,Class> queries = new HashMap<String,Class>();
    
    Properties props = new Properties();
    try ( InputStream inputStream =
            TableQuerySpiFactory.class.getResourceAsStream( "table-queries.properties" ) )
    {
      props.load( inputStream );
    }
    catch ( IOException e )
    {
      ExceptionUtilities
        .throwRuntimeException( new IllegalStateException( "Can't read table-queries.properties!" ),
                                e );
    }
    
    boolean shouldContinue = true;
    // Reads query.0, query.1 and so on, and stops at the first index that lacks either key; with
    // entries 0, 1 and 3, only 0 and 1 are loaded.
    for ( int i = 0; shouldContinue; i++ )
    {
      String queryName = props.getProperty( "query." + i + ".name" );
      String queryClassName = props.getProperty( "query." + i + ".class" );
      
      shouldContinue = queryName != null && queryClassName != null;
      if ( shouldContinue )
      {
        try
        {
          // A class name that cannot be found stops loading with an IllegalStateException; a
          // repeated query name keeps the later class.
          queries.put( queryName, Class.forName( queryClassName ) );
        }
        catch ( ClassNotFoundException e )
        {
          ExceptionUtilities.throwRuntimeException( new IllegalStateException
                                                      ( "Unrecognized query class " +
                                                        queryClassName ),
                                                    e );
        }
      }
    }
    
    return queries;
  }
}
