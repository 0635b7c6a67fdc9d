package com.g1.cdq.platform.tablemanager;

/**
 * TableValueConverter instances convert String values into table column
 * values.
 */
public interface TableValueConverter
{
  /**
   * Converts a String-based value to the appropriate runtime type
   */
  public Object convertValue(String value);
}
