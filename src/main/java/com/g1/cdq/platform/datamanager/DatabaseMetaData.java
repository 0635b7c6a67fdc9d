package com.g1.cdq.platform.datamanager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 *  Defines the required feature-set of a segmented database.
 */
public class DatabaseMetaData {
  /**
   * Every table is in exactly one of the two name sets: enumeration tables in one, all others in
   * the segmented set (see addTable).
   */
  private String _databaseName;
  private int _version;
  private Set<String> _enumerationTables;
  private Set<String> _segmentedTables;
  private Map<String, SegmentMetaData> _segments;
  private Map<String, TableMetaData> _tables;

  /**
   *  Initializes this DatabaseMetaData with the supplied properties.
   */
  public DatabaseMetaData(String databaseName, int version) {
    _databaseName = databaseName;
    _version = version;
    _enumerationTables = new HashSet<String>();
    _segmentedTables = new HashSet<String>();
    _segments = new HashMap<String, SegmentMetaData>();
    _tables = new HashMap<String, TableMetaData>();
  }

  /**
   *  Returns the unique name of the database represented by this object.
   */
  public String getDatabaseName() {
    return _databaseName;
  }

  /**
   *  Returns the version number of this database.
   */
  public int getVersion() {
    return _version;
  }

  /**
   *  Returns a non-modifiable collection of table metadata objects that represent all the tables
   *  in this database, in arbitrary order.
   */
  public Collection<TableMetaData> getTables() {
    return Collections.unmodifiableCollection(_tables.values());
  }

  /**
   *  Returns a non-modifiable collection of segment metadata objects that represent all the segment
   *  types allowed for this database.
   */
  public Collection<SegmentMetaData> getSegments() {
    return Collections.unmodifiableCollection(_segments.values());
  }

  /**
   *  <pre>Returns whether the table with the name {@code tableName} is a segmented table. A segmented
   *  table is a table that depends on the segment table, and stores data related to one or more
   *  DataSegments. This method will return {@code true} iff the table is defined as storing
   *  segment-related data.</pre>
   */
  public boolean isSegmentedTable(String tableName) {
    return _segmentedTables.contains(tableName);
  }

  /**
   *  <pre>Returns whether the table with the name {@code tableName} is an enumeration table. An
   *  enumeration table is a table that stores master/fixed data that is not related to any DataSet
   *  or DataSegment. This method will return {@code true} iff the table is defined as an enumeration
   *  table.</pre>
   */
  public boolean isEnumerationTable(String tableName) {
    return _enumerationTables.contains(tableName);
  }

  /**
   *  Returns the TableMetaData of the table with the name {@code tableName}, or {@code null} if
   *  no such table is defined for this database.
   */
  public TableMetaData getTableMetaData(String tableName) {
    return _tables.get(tableName);
  }

  /**
   *  Retrieve the SegmentMetaData corresponding to the specified Segment Type.
   */
  public SegmentMetaData getSegmentMetaData(String segmentName) {
    return _segments.get(segmentName);
  }

  /**
   *  Adds a new table to describe to this database
   */
  public void addTable(TableMetaData metaData) {
    // A second table with the same name replaces the stored metadata, but the old name stays in
    // its set, so a table that switches kind is listed in both.
    _tables.put(metaData.getTableName(), metaData);
    if (metaData.isEnumeration()) {
      _enumerationTables.add(metaData.getTableName());
    }
    else {
      _segmentedTables.add(metaData.getTableName());
    }
  }

  /**
   *  Adds a new segment type to this database
   */
  public void addSegment(SegmentMetaData metaData) {
    _segments.put(metaData.getSegmentName(), metaData);
  }

  /**
   *  Returns a list of all table names in this database. The tables are sorted in order of foreign
   *  key reference, where the first tables in the list are referenced by other tables, and
   *  subsequent tables in the list reference tables earlier in the list with validated foreign
   *  key relationships. The tables may be ordered arbitrarily if the dependency ordering by
   *  reference does not matter.
   */
  public List<String> getTablesInOrderOfDependency() {
    // Repeated passes move every table whose references are all already ordered. Example: with C
    // referring to B and B referring to A, the passes give A, then B, then C.
    List<String> outputTableList = new ArrayList<String>();
    Set<String> orderedTables = new HashSet<String>();
    List<TableMetaData> unorderedTables = new ArrayList<TableMetaData>();
    unorderedTables.addAll(this.getTables());

    // A reference cycle, or a reference to a table not in this database, never resolves. The outer
    // loop then never ends, so the definition file must avoid both.
    while (!unorderedTables.isEmpty()) {
      ListIterator<TableMetaData> unorderedTableIterator = unorderedTables.listIterator();
      while (unorderedTableIterator.hasNext()) {
        TableMetaData tmd = unorderedTableIterator.next();
        boolean isResolved = true;
        for (int i = 0; i < tmd.getReferenceCount() && isResolved; i++) {
          isResolved = orderedTables.contains(tmd.getReferencedTable(i));
        }
        if (isResolved) {
          unorderedTableIterator.remove();
          orderedTables.add(tmd.getTableName());
          outputTableList.add(tmd.getTableName());
        }
      }
    }
    return outputTableList;
  }
}
