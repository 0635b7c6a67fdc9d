/*
 * Serves one query session over in-memory tables from a TableManager2, with user-supplied table
 * data applied when the session locks. find takes a table from the session cache or loads the base
 * table, then wraps its index results in MyIterator, which drops rows from lower-ranked data sets
 * of the same segment type. modifyQueryDatabase only records one resource file per registered
 * user-defined type. lockSession then works in three steps: it parses every file for deletions
 * into per-table row filters, replaces each filtered table with a child spawned from its base
 * table, and parses every file again to add records to those children. Additions must come last,
 * because they are written to the children that the second step creates.
 */
package com.g1.cdq.platform.datamanager.query.table;

import com.g1.cdq.common.lang.ExceptionUtilities;
import com.g1.cdq.platform.datamanager.DataSegment;
import com.g1.cdq.platform.datamanager.DataSet;
import com.g1.cdq.platform.datamanager.QuerySessionSpi;
import com.g1.cdq.platform.datamanager.dao.table.PoolingStringConverter;
import com.g1.cdq.platform.datamanager.dao.table.TableValueConverter;
import com.g1.cdq.platform.datamanager.query.table.userdefined.AddedRecordStorer;
import com.g1.cdq.platform.datamanager.query.table.userdefined.CompositeRecordStorer;
import com.g1.cdq.platform.datamanager.query.table.userdefined.DeletedRecordStorer;
import com.g1.cdq.platform.datamanager.query.table.userdefined.DeletedRowFilter;
import com.g1.cdq.platform.datamanager.query.table.userdefined.UserDefinedTableMapping;
import com.g1.cdq.platform.datamanager.query.table.userdefined.UserDefinedTableType;
import com.g1.cdq.platform.datamanager.query.table.userdefined.XmlUserAddedTableDataHandler;
import com.g1.cdq.platform.datamanager.query.table.userdefined.XmlUserDeletedTableDataHandler;
import com.g1.cdq.platform.resourcemanager.ResourceFile;
import com.g1.cdq.platform.resourcemanager.ResourceManagerException;
import com.g1.cdq.platform.tablemanager.BaseTable;
import com.g1.cdq.platform.tablemanager.Table2;
import com.g1.cdq.platform.tablemanager.TableManager2;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class TableQuerySessionSpi
  implements QuerySessionSpi
{
  /**
   * Data set that owns the user-added segments; with the maximum rank, a user row outranks rows
   * from any other data set of the same segment type in MyIterator.
   */
  private static final DataSet USER_DATASET = createUserDataSet();
  
  private TableManager2 _tableManager;
  /**
   * Holds base tables loaded on demand by find; lockSession replaces some entries with spawned
   * children.
   */
  private Map<String, Table2> _tables;
  private Map<String, UserDefinedTableType> _userDefinedTableTypes;
  /**
   * Files waiting for lockSession, keyed by user-defined type; a second file for the same type
   * replaces the first.
   */
  private Map<String, ResourceFile> _userDefinedTableData;
  /**
   * One deletion filter per destination table, shared by every user-defined type that maps to that
   * table.
   */
  private Map<String, DeletedRowFilter> _rowFilters;
  /**
   * Id for the next user-added segment; it starts at 1000 and goes up by one for each
   * loadAddedEntries call.
   */
  private int _currentSegmentId = 1000;
  
  
  
  
  public TableQuerySessionSpi( TableManager2 tableManager,
                               Map<String, UserDefinedTableType> userDefinedTableTypes )
  {
    _tableManager = tableManager;
    _tables = new HashMap<String, Table2>();
    // The caller's map is kept as it is, not copied, so types the factory registers later are
    // visible to this session.
    _userDefinedTableTypes = userDefinedTableTypes;
    _userDefinedTableData = new HashMap<String, ResourceFile>();
    _rowFilters = new HashMap<String, DeletedRowFilter>();
  }
  
  private static DataSet createUserDataSet()
  {
    DataSet ds = new DataSet();
    ds.setId( Integer.MAX_VALUE );
    ds.setIsComplete( true );
    ds.setIsReadOnly( true );
    // The timestamp is taken once, when the class is initialised.
    ds.setLastModifiedDate( new Timestamp( System.currentTimeMillis() ) );
    ds.setLicenseCode( "" );
    ds.setRank( Integer.MAX_VALUE );
    ds.setVersion( 1 );
    return ds;
  }
  
  public Iterator<Object[]> find( String tableName, String indexName, Object[] keys )
  {
    Table2 table = _tables.get( tableName );
    if ( table == null )
    {
      table = _tableManager.getBaseTable( tableName );
      _tables.put( tableName, table );
    }
    Iterator<Object[]> resultIterator = table.findRows( indexName, keys );
    // The last column is taken to hold each row's DataSegment: with 5 columns, index 4.
    return new MyIterator( resultIterator, table.getMetaData().getColumnCount() - 1 );
  }
  
  @Override
  public void modifyQueryDatabase( String userDefinedTableType, ResourceFile rf )
  {
    // An unregistered type throws before anything is stored, so lockSession only sees registered
    // types.
    if ( !_userDefinedTableTypes.containsKey( userDefinedTableType ) )
    {
      throw new IllegalArgumentException( userDefinedTableType +
                                          " is not a registered user defined table type!" );
    }
    
    // We'll do the real work when the session locks.
    _userDefinedTableData.put( userDefinedTableType, rf );
  }
  
  @Override
  public void lockSession()
  {
    // Do delete records first.
    TableValueConverter converter = new PoolingStringConverter();
    for ( Map.Entry<String, ResourceFile> userDefinedData : _userDefinedTableData.entrySet() )
    {
      UserDefinedTableType tableType =
        _userDefinedTableTypes.get( userDefinedData.getKey() );
      ResourceFile rf = userDefinedData.getValue();
      loadDeletedEntries( tableType, rf, converter );
    }
    
    // For each table that got a row filter, we need to spawn a child.
    // This is important so that e.g. a "find" on the table will return
    // any added entries, since those will come from this spawned child,
    // not the base table.
    
    for ( Map.Entry<String, DeletedRowFilter> rowFilterEntry : _rowFilters.entrySet() )
    {
      // The child is spawned from the base table, not from a cached child, and it replaces
      // whatever find cached under that name.
      BaseTable baseTable = _tableManager.getBaseTable( rowFilterEntry.getKey() );
      DeletedRowFilter rowFilter = rowFilterEntry.getValue();
      _tables.put( rowFilterEntry.getKey(), baseTable.spawnChild( rowFilter ) );
    }
    
    // Now load the added entries.
    for ( Map.Entry<String, ResourceFile> userDefinedData : _userDefinedTableData.entrySet() )
    {
      // Every destination table of these types got a filter in the first pass, so each one is now
      // a spawned child.
      UserDefinedTableType tableType =
        _userDefinedTableTypes.get( userDefinedData.getKey() );
      ResourceFile rf = userDefinedData.getValue();
      loadAddedEntries( tableType, rf, converter );
    }
    
    // Only the filters are cleared; the recorded files stay, so a later lockSession parses them
    // again into new filters.
    _rowFilters.clear();
  }
  
  private void loadDeletedEntries( UserDefinedTableType tableType, ResourceFile rf,
                                   TableValueConverter stringConverter )
  {
    // Collects one storer per mapping, so a single parse of the file feeds every destination table
    // of the type.
    CompositeRecordStorer compositeRecordStorer = new CompositeRecordStorer();
    for ( int i = 0; i < tableType.getMappingCount(); i++ )
    {
      UserDefinedTableMapping tableMapping = tableType.getMapping( i );
      // A filter that an earlier type already made for this table is reused, so deletions from
      // different types collect in one filter.
      DeletedRowFilter rowFilter = _rowFilters.get( tableMapping.getDestinationTable() );
      Table2 baseTable = _tableManager.getBaseTable( tableMapping.getDestinationTable() );
      if ( rowFilter == null )
      {
        rowFilter = new DeletedRowFilter( baseTable.getMetaData() );
        _rowFilters.put( tableMapping.getDestinationTable(), rowFilter );
      }
      compositeRecordStorer.addRecordStorer( new DeletedRecordStorer( baseTable,
                                                                      tableMapping,
                                                                      rowFilter,
                                                                      stringConverter ) );
    }
    
    SAXParser parser = createSAXParser();
    // The stream is closed by try-with-resources whether the parse succeeds or throws.
    try ( InputStream inputStream = rf.openInputStream() )
    {
      parser.parse( inputStream, new XmlUserDeletedTableDataHandler( compositeRecordStorer ) );
    }
    catch ( SAXException e )
    {
      ExceptionUtilities.throwRuntimeException( new IllegalStateException
                                                  ( "Can't apply table changes!" ),
                                                e );
    }
    catch ( IOException e )
    {
      ExceptionUtilities.throwRuntimeException( new IllegalStateException
                                                  ( "Can't access table file!" ),
                                                e );
    }
    catch ( ResourceManagerException e )
    {
      ExceptionUtilities.throwRuntimeException( new IllegalStateException
                                                  ( "Can't access table file!" ),
                                                e );
    }
  }
  
  private void loadAddedEntries( UserDefinedTableType tableType, ResourceFile rf,
                                 TableValueConverter stringConverter )
  {
    CompositeRecordStorer compositeRecordStorer = new CompositeRecordStorer();
    // Each call creates a new segment under USER_DATASET, named from the type's segment type plus
    // " (USER ADD)".
    DataSegment segment = new DataSegment( USER_DATASET );
    segment.setId( _currentSegmentId++ );
    segment.setSegmentName( tableType.getSegmentType() + " (USER ADD)" );
    segment.setSegmentType( tableType.getSegmentType() );
    
    for ( int i = 0; i < tableType.getMappingCount(); i++ )
    {
      UserDefinedTableMapping tableMapping = tableType.getMapping( i );
      // Always the child spawned in lockSession, since the deletion pass made a filter for every
      // destination of this type.
      Table2 childTable = _tables.get( tableMapping.getDestinationTable() );
      compositeRecordStorer.addRecordStorer( new AddedRecordStorer( stringConverter,
                                                                    tableMapping,
                                                                    childTable,
                                                                    segment ) );
    }
    SAXParser parser = createSAXParser();
    try ( InputStream inputStream = rf.openInputStream() )
    {
      parser.parse( inputStream, new XmlUserAddedTableDataHandler( compositeRecordStorer ) );
    }
    catch ( SAXException e )
    {
      ExceptionUtilities.throwRuntimeException( new IllegalStateException
                                                  ( "Can't apply table changes!" ),
                                                e );
    }
    catch ( IOException e )
    {
      ExceptionUtilities.throwRuntimeException( new IllegalStateException
                                                  ( "Can't access table file!" ),
                                                e );
    }
    catch ( ResourceManagerException e )
    {
      ExceptionUtilities.throwRuntimeException( new IllegalStateException
                                                  ( "Can't access table file!" ),
                                                e );
    }
  }
  
  @Override
  public void release()
  {
    
  }
  
  private SAXParser createSAXParser()
  {
    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Turning off both external entity features makes the parser skip external entities in user
      // files; a factory that rejects either feature throws a SAXException, caught by the outer
      // block.
      factory.setNamespaceAware( true );
      try
      {
        // Keep external entities out of user supplied table files.
        factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        return factory.newSAXParser();
      }
      catch ( ParserConfigurationException e )
      {
        // ParserConfigurationException comes from newSAXParser or setFeature and is kept as the
        // cause of the unchecked exception.
        throw (IllegalStateException)( new IllegalStateException
                                         ( "Couldn't configure SAX Parser!" ).initCause( e ) );
      }
    }
    catch ( SAXException e )
    {
      throw (IllegalStateException)( new IllegalStateException
                                       ( "Couldn't create SAX Parser!" ).initCause( e ) );
    }
  }
  
  /**
   * Yields rows in delegate order but drops a row when another row of the same segment type came
   * from a higher-ranked data set.
   */
  private class MyIterator
    implements Iterator<Object[]>
  {
    /**
     * Highest data set rank seen for each segment type among all rows of one find.
     */
    private Map<String, Integer> _maxRanks = new HashMap<String, Integer>();
    /**
     * The row that next will return; null once no rows are left.
     */
    private Object[] _nextRow;
    private Iterator<Object[]> _delegate;
    private int _segmentColumnIndex;
    
    private MyIterator( Iterator<Object[]> delegate, int segmentColumnIndex )
    {
      _segmentColumnIndex = segmentColumnIndex;
      // Reads every row first, so each segment type's maximum rank is known before any row is
      // yielded.
      List<Object[]> rows = new ArrayList<Object[]>();
      while ( delegate.hasNext() )
      {
        Object[] row = delegate.next();
        DataSegment segment = (DataSegment)row[ _segmentColumnIndex ];
        // Example: rows of type "X" from data sets ranked 3 and 7 leave 7 here, so only the rank 7
        // row is later yielded.
        _maxRanks.merge( segment.getType(), segment.getDataSet().getRank(), Math::max );
        rows.add( row );
      }
      _delegate = rows.iterator();
      // Loads the first row ahead, so hasNext is correct before any next call.
      advance();
    }
    
    @Override
    public boolean hasNext()
    {
      return _nextRow != null;
    }
    
    private void advance()
    {
      _nextRow = null;
      
      while ( _delegate.hasNext() && _nextRow == null )
      {
        Object[] row = _delegate.next();
        DataSegment segment = (DataSegment)row[ _segmentColumnIndex ];
        String segmentType = segment.getType();
        int datasetRank = segment.getDataSet().getRank();
        // Ties pass, so every row of the highest-ranked data sets is kept.
        if ( _maxRanks.get( segmentType ).intValue() <= datasetRank )
        {
          _nextRow = row;
        }
      }
    }
    
    @Override
    public Object[] next()
    {
      // Returns the preloaded row, then looks ahead for the one after it.
      Object[] currentRow = _nextRow;
      advance();
      return currentRow;
    }
    
    @Override
    public void remove()
    {
      throw new UnsupportedOperationException( "remove() is not supported!" );
    }
  }
}
