package com.g1.cdq.platform.datamanager;

/**
 *  The rows a query returned, read one at a time.
 */
public interface QueryResults {
  /**
   *  Moves to the next row, returning false when there are no more.
   */
  public boolean nextResult();

  /**
   *  Returns the value of the named output column in the current row.
   */
  public Object getValue(String name);

  /**
   *  Returns the segment type the current row came from.
   */
  public String getSegmentType();
}
