/*
 * Describes a table type as ordered lists of columns and named indexes, built up through the add
 * methods and then made read-only by freeze. Columns and indexes are exposed through TableMetaData
 * by position, in the order they were added. Each index refers to columns by name, with one
 * ascending flag per column.
 */
package com.g1.cdq.platform.tablemanager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RegisterableTableType implements TableMetaData
{
  private String _typeName;
  private List<RegisterableTableColumn> _columns;
  private List<RegisterableTableIndex> _indexes;
  /**
   * Once true, every add call throws UnsupportedOperationException; nothing resets it.
   */
  private boolean _isFrozen;

  public RegisterableTableType(String typeName)
  {
    _typeName = typeName;
    _columns = new ArrayList<RegisterableTableColumn>();
    _indexes = new ArrayList<RegisterableTableIndex>();
    _isFrozen = false;
  }

  /**
   * Order matters: a column's position in _columns is its position in each row array. Duplicate
   * names are not rejected.
   */
  public void addTableColumn(String tableColumn, Class columnType, Comparator columnComparator)
  {
    checkFrozen();
    RegisterableTableColumn rtc = new RegisterableTableColumn(tableColumn,
                                                              columnType,
                                                              columnComparator);
    _columns.add(rtc);
  }

  /**
   * Both lists are copied, so later changes by the caller don't reach the index, and column names
   * are not checked against the added columns here. For example, columns [a, b] with directions
   * [true, false] sort a ascending, then b descending.
   */
  public void addTableIndex(String indexName, List<String> columnNames, List<Boolean> directions)
  {
    checkFrozen();
    if (columnNames.size() != directions.size())
    {
      throw new IllegalArgumentException("Column names and directions must be consistent!");
    }
    RegisterableTableIndex rti = new RegisterableTableIndex(indexName,
                                                            new ArrayList<String>(columnNames),
                                                            new ArrayList<Boolean>(directions));
    _indexes.add(rti);
  }

  public String getTypeName()
  {
    return _typeName;
  }

  public int getColumnCount()
  {
    return _columns.size();
  }

  public TableColumn2 getColumn(int column)
  {
    return _columns.get(column);
  }

  public int getIndexCount()
  {
    return _indexes.size();
  }

  public TableIndex getIndex(int index)
  {
    return _indexes.get(index);
  }

  /**
   * Guards every mutator so a type can't change after it has been registered.
   */
  private void checkFrozen()
  {
    if (_isFrozen)
    {
      throw new UnsupportedOperationException("Cannot modify RegisterableTableType " +
                                              getTypeName());
    }
  }

  public void freeze()
  {
    _isFrozen = true;
  }

  /**
   * Immutable holder for one column's name, type and comparator.
   */
  private static class RegisterableTableColumn implements TableColumn2
  {
    private String _columnName;
    private Class _columnType;
    private Comparator _columnComparator;

    private RegisterableTableColumn(String tableColumn,
                                    Class columnType,
                                    Comparator columnComparator)
    {
      _columnName = tableColumn;
      _columnType = columnType;
      _columnComparator = columnComparator;
    }

    public String getName()
    {
      return _columnName;
    }

    public Class getType()
    {
      return _columnType;
    }

    public Comparator getComparator()
    {
      return _columnComparator;
    }
  }

  /**
   * Holds an index's name with parallel lists of column names and directions; positions in both
   * lists line up, as checked in addTableIndex.
   */
  private static class RegisterableTableIndex implements TableIndex
  {
    private String _indexName;
    private List<String> _indexedColumns;
    private List<Boolean> _indexedColumnDirections;

    private RegisterableTableIndex(String indexName,
                                   List<String> columnNames,
                                   List<Boolean> directions)
    {
      _indexName = indexName;
      _indexedColumns = columnNames;
      _indexedColumnDirections = directions;
    }

    public String getName()
    {
      return _indexName;
    }

    public int getIndexedColumnCount()
    {
      return _indexedColumns.size();
    }

    public String getIndexedColumnName(int indexedColumn)
    {
      return _indexedColumns.get(indexedColumn);
    }

    public boolean isIndexedColumnDirectionAscending(int indexedColumn)
    {
      return _indexedColumnDirections.get(indexedColumn);
    }
  }
}
