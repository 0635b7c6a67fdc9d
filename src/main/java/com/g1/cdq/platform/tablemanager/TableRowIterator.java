package com.g1.cdq.platform.tablemanager;

/**
 * An Iterator over the rows of a Table
 */
public interface TableRowIterator
{
  public boolean hasNext();

  public Object[] next();

  /**
   * Removal semantics depend on the implementation; see BaseTable.
   */
  public void remove();
}
