package com.g1.cdq.platform.tablemanager;

/**
 * A table that contains all the data for the table type it was created with.
 * Most of the time, there will be a single BaseTable instance for a given table
 * type.
 */
public interface BaseTable extends Table2
{
  /**
   * remove() on this iterator leaves a null in place of the row until rebuild() is called.
   */
  public TableRowIterator rowIterator();

  /**
   * Creates a filtered child table that contains the rows for which the given
   * filter returns true along with any rows that have been added to the child
   * table.
   */
  public Table2 spawnChild(TableRowFilter filter);

  /**
   * Rebuilds the BaseTable, removing all the <code>null</code> rows (left from
   * {@link TableRowIterator#remove()}), rebuilds the indexes.
   */
  public void rebuild();
}
