package com.g1.cdq.platform.tablemanager;

public interface TableRowFilter
{
  /**
   * Returns true to keep the row. Rows passed here are never null during ChildTable.rebuild, but
   * Index.copy may pass nulls left by removed rows.
   */
  public boolean accept(Object[] row);
}
