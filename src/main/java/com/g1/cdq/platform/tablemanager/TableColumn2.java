package com.g1.cdq.platform.tablemanager;

import java.util.Comparator;

/**
 * Provides information about a given table column: its name, data type and
 * comparator.
 */
public interface TableColumn2
{
  /**
   * The name that index definitions use to refer to this column.
   */
  public String getName();

  /**
   * @return the table column's data type
   */
  public Class getType();

  /**
   * @return the comparator for this column
   */
  public Comparator getComparator();
}
