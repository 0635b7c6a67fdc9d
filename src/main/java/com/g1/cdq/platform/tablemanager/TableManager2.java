package com.g1.cdq.platform.tablemanager;

import java.util.Collection;

public interface TableManager2
{
  /**
   * @return the list of defined table types for this table manager.
   */
  public Collection<RegisterableTableType> getRegisteredTableTypes();

  /**
   * Registers a new table type into the table manager. Once a
   * RegisterableTableType instance has been registered, it can no longer be
   * modified.
   */
  public void registerTableType(RegisterableTableType tableType);

  /**
   * Returns null when no type with this name has been registered.
   */
  public BaseTable getBaseTable(String tableType);
}
