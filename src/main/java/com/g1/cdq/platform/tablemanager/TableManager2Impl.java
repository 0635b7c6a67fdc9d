/*
 * Keeps registered table types and one BaseTable per type name. The concurrent map enforces unique
 * names, while a separate synchronized list keeps registration order.
 */
package com.g1.cdq.platform.tablemanager;

import com.g1.cdq.platform.tablemanager.impl2.BaseTableImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TableManager2Impl implements TableManager2
{
  private final List<RegisterableTableType> _tableTypes = new ArrayList<RegisterableTableType>();
  private final ConcurrentMap<String,BaseTable> _baseTables = new ConcurrentHashMap<String,BaseTable>();

  public Collection<RegisterableTableType> getRegisteredTableTypes()
  {
    synchronized (_tableTypes)
    {
      // A copy taken under the lock, so a caller can read it while another thread registers.
      return Collections.unmodifiableCollection(new ArrayList<RegisterableTableType>(_tableTypes));
    }
  }

  public void registerTableType(RegisterableTableType tableType)
  {
    // Freezing comes first, so the type is read-only even if the name turns out to be taken.
    tableType.freeze();
    // createBaseTable runs before the check. putIfAbsent returns the existing table when the name
    // is already present, which triggers the exception below.
    BaseTable baseTable = _baseTables.putIfAbsent(tableType.getTypeName(), createBaseTable(tableType));
    if (baseTable != null)
    {
      throw new IllegalArgumentException("Table type " + tableType.getTypeName()
                                         + " already exists!");
    }
    synchronized (_tableTypes)
    {
      _tableTypes.add(tableType);
    }
  }

  public BaseTable getBaseTable(String tableType)
  {
    return _baseTables.get(tableType);
  }

  /**
   * Overridable, so subclasses can supply another BaseTable implementation.
   */
  protected BaseTable createBaseTable(RegisterableTableType tableType)
  {
    return new BaseTableImpl(tableType);
  }
}
