package com.g1.cdq.platform.tablemanager;

public interface TableRowFilter
{
  /**
   * Returns true to keep the row. Rows passed here are never null: ChildTable.rebuild skips the
   * nulls left by rows removed from its parent.
   */
  public boolean accept(Object[] row);
}
