/*
 * Exposes a table type's name, columns and indexes, looked up by position.
 */
package com.g1.cdq.platform.tablemanager;

public interface TableMetaData
{
  public String getTypeName();

  public int getColumnCount();

  public TableColumn2 getColumn(int column);

  public int getIndexCount();

  public TableIndex getIndex(int index);
}
