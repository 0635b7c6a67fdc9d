package com.g1.cdq.platform.tablemanager.impl2;

import com.g1.cdq.platform.tablemanager.BaseTable;
import com.g1.cdq.platform.tablemanager.Table2;
import com.g1.cdq.platform.tablemanager.TableIndex;
import com.g1.cdq.platform.tablemanager.TableMetaData;
import com.g1.cdq.platform.tablemanager.TableRowFilter;
import com.g1.cdq.platform.tablemanager.TableRowIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class BaseTableImpl implements BaseTable
{
  /**
   * Set by iterator removal; tells rebuild() that nulls must be squeezed out.
   */
  private volatile boolean _isCompactionRequired;
  private final TableMetaData _metaData;
  private List<Object[]> _tableRows;
  private final Map<String,Index> _indexes;
  /**
   * Increases by one on each rebuild(); child tables compare against it to detect stale data.
   */
  private final AtomicLong _buildVersion;

  public BaseTableImpl(TableMetaData metaData)
  {
    _metaData = metaData;
    _tableRows = new ArrayList<Object[]>();
    _indexes = new HashMap<String,Index>();
    // Needs _metaData already set. An indexed column name with no matching column makes
    // auto-unboxing of the map lookup throw NullPointerException.
    createIndexes();
    _isCompactionRequired = false;
    _buildVersion = new AtomicLong(0);
  }

  private void createIndexes()
  {
    // First, iterate over the columns and build up a map of column name ->
    // column index
    Map<String,Integer> columnMap = new HashMap<String,Integer>();
    for (int i = 0; i < _metaData.getColumnCount(); i++)
    {
      columnMap.put(_metaData.getColumn(i).getName(), i);
    }

    // Second, iterate over indexes on this table and add each index to the new
    // table.
    for (int i = 0; i < _metaData.getIndexCount(); i++)
    {
      TableIndex indexDescription = _metaData.getIndex(i);
      Index index = new Index(_metaData);
      for (int j = 0; j < indexDescription.getIndexedColumnCount(); j++)
      {
        index.addColumn(columnMap.get(indexDescription.getIndexedColumnName(j)),
                        indexDescription.isIndexedColumnDirectionAscending(j));
      }
      _indexes.put(indexDescription.getName(), index);
    }
  }

  public TableRowIterator rowIterator()
  {
    // The iterator writes through to the current row list; a rebuild() swaps in a new list, after
    // which older iterators no longer affect the table.
    return new MyTableRowIteratorImpl(_tableRows.listIterator());
  }

  public Table2 spawnChild(TableRowFilter filter)
  {
    ChildTable ct = new ChildTable(this, filter);
    ct.initialize();
    return ct;
  }

  public void rebuild()
  {
    // Get rid of the nulls left in the table by removed rows
    if (_isCompactionRequired)
    {
      // A new list instead of in-place removal, so list iterators already handed out are not
      // disturbed.
      List<Object[]> compactedRows = new ArrayList<Object[]>();
      for (Object[] row : _tableRows)
      {
        if (row != null)
        {
          compactedRows.add(row);
        }
      }
      _tableRows = compactedRows;
      _isCompactionRequired = false;
    }
    // Rebuild all the indexes in case they were not rebuilt yet.
    for (Index index : _indexes.values())
    {
      // Each index keeps its own copy of the rows, so rows added since the last rebuild only
      // become searchable here.
      index.setRowData(_tableRows);
      index.rebuild();
    }
    // Bump up buildVersion in case something depends on it (ie ChildTable)
    _buildVersion.incrementAndGet();
  }

  //
  // Implementation of the Table2 interface
  //

  public TableMetaData getMetaData()
  {
    return _metaData;
  }

  public Object[] createRow()
  {
    return new Object[_metaData.getColumnCount()];
  }

  public void addRow(Object[] row)
  {
    // The row is not placed in any index until rebuild() runs.
    _tableRows.add(row);
  }

  public Iterator<Object[]> findRows(String indexName, Object[] keys)
  {
    Index index = _indexes.get(indexName);
    // An unknown index name gives a null index here and thus a NullPointerException.
    return index.findRows(keys);
  }

  List<Object[]> getRows()
  {
    return _tableRows;
  }

  long getBuildVersion()
  {
    return _buildVersion.longValue();
  }

  /**
   * Private implementation of TableRowIterator{@link TableRowIterator}.
   * <p/>
   * When a row is removed from a BaseTable instance, it's not physically
   * removed, but is set to null. When the table is rebuilt, the nulls will be
   * removed and the indexes will be rebuilt.
   *
   * @see BaseTable#rebuild()
   */
  private class MyTableRowIteratorImpl implements TableRowIterator
  {
    private final ListIterator<Object[]> _delegate;

    public MyTableRowIteratorImpl(ListIterator<Object[]> delegate)
    {
      _delegate = delegate;
    }

    public boolean hasNext()
    {
      return _delegate.hasNext();
    }

    public Object[] next()
    {
      return _delegate.next();
    }

    public void remove()
    {
      // Sets a null instead of removing, so positions and other iterators stay valid; must follow
      // next().
      _delegate.set(null);
      _isCompactionRequired = true;
    }
  }

  Map<String,Index> getIndexes()
  {
    return _indexes;
  }
}
