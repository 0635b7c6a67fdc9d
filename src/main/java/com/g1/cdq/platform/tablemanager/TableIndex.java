/*
 * Describes a named index: ordered column names, each marked ascending or descending.
 */
package com.g1.cdq.platform.tablemanager;

public interface TableIndex
{
  public String getName();

  public int getIndexedColumnCount();

  public String getIndexedColumnName(int indexedColumn);

  public boolean isIndexedColumnDirectionAscending(int indexedColumn);
}
