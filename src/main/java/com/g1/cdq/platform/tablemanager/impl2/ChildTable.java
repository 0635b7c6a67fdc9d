package com.g1.cdq.platform.tablemanager.impl2;

import com.g1.cdq.platform.tablemanager.Table2;
import com.g1.cdq.platform.tablemanager.TableMetaData;
import com.g1.cdq.platform.tablemanager.TableRowFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A filtered view of a BaseTableImpl plus rows added directly to it. It rebuilds itself lazily
 * when the parent's build version moves ahead.
 */
public class ChildTable implements Table2
{
  private final BaseTableImpl _parent;
  private List<Object[]> _rowData;
  /**
   * Kept apart so that added rows survive every rebuild from the parent.
   */
  private final List<Object[]> _addedRows;
  private final Map<String,Index> _indexes;
  private final TableRowFilter _filter;
  private volatile long _buildVersion;

  public ChildTable(BaseTableImpl parent, TableRowFilter filter)
  {
    _parent = parent;
    _rowData = new ArrayList<Object[]>();
    _addedRows = new ArrayList<Object[]>();
    _indexes = new HashMap<String,Index>();
    _filter = filter;
  }

  public TableMetaData getMetaData()
  {
    return _parent.getMetaData();
  }

  public Object[] createRow()
  {
    return _parent.createRow();
  }

  public void initialize()
  {
    // Work on a copy so the parent's rows are never modified by this table
    _rowData = new ArrayList<Object[]>(_parent.getRows());
    // Index copies take their rows from each parent index, which holds only the rows from the
    // parent's last rebuild.
    Map<String,Index> parentIndexes = _parent.getIndexes();
    for (Map.Entry<String,Index> indexEntry : parentIndexes.entrySet())
    {
      copyIndex(indexEntry.getKey(), indexEntry.getValue());
    }
    // Records the parent version this copy was taken from.
    _buildVersion = _parent.getBuildVersion();
  }

  private void copyIndex(String indexName, Index index)
  {
    _indexes.put(indexName, index.copy(_filter));
  }

  public void addRow(Object[] row)
  {
    // Added rows go straight into every index in sorted order, with no full rebuild.
    _rowData.add(row);
    _addedRows.add(row);

    for (Index index : _indexes.values())
    {
      index.insertRow(row);
    }
  }

  /**
   * Rows the parent has added but not yet rebuilt are included, as this reads the parent's live
   * row list; the nulls left there by removed rows are skipped.
   */
  private void rebuild()
  {
    _rowData.clear();
    // go back to the parent and get all the rows that satisfy the given filter
    List<Object[]> parentRowData = _parent.getRows();
    for (Object[] parentRow : parentRowData)
    {
      if (parentRow != null && _filter.accept(parentRow))
      {
        _rowData.add(parentRow);
      }
    }
    // and then append all the rows in _addedRows
    _rowData.addAll(_addedRows);

    // Rebuild all the indexes to take all the new rows from the parent and the
    // new row data added into account
    for (Index index : _indexes.values())
    {
      index.setRowData(_rowData);
      index.rebuild();
    }
    // Update the buildVersion to the parent's current version
    _buildVersion = _parent.getBuildVersion();
  }

  public Iterator<Object[]> findRows(String indexName, Object[] keys)
  {
    // Check if the parent has been changed
    if (_buildVersion < _parent.getBuildVersion())
    {
      // If so, rebuild this table
      rebuild();
    }
    // Now run the query
    Index index = _indexes.get(indexName);
    // An unknown index name gives a null index and a NullPointerException.
    return index.findRows(keys);
  }
}
