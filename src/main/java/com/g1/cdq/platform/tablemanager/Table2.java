package com.g1.cdq.platform.tablemanager;

import java.util.Iterator;

/**
 * A table containing rows of data (each row is an Object array) that can be
 * accessed by indexes. All the data is in memory.
 */
public interface Table2
{
  /**
   * Gives the table type's column and index definitions.
   */
  public TableMetaData getMetaData();

  /**
   * Creates a new Object array, with one element per column in the table.
   */
  public Object[] createRow();

  /**
   * Adds the row to the collection of rows to be returned from findRows, etc
   */
  public void addRow(Object[] row);

  /**
   * Finds rows in the specified index matching the given set of values.
   */
  public Iterator<Object[]> findRows(String indexName, Object[] indexedColumnValues);
}
