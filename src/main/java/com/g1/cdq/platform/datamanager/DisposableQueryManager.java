package com.g1.cdq.platform.datamanager;

/**
 *  Defines a context-specific query manager that has a shorter-than-usual duration and is intended
 *  for usage within a particular function.
 */
public interface DisposableQueryManager extends QueryManager {
  /**
   *  Releases all acquired and reference resources used by this query manager. Disposable query
   *  managers do not perform this action during finalization, so it is extremely important that
   *  operations creating/returning a disposable query manager call this method prior to returning
   *  from or suppressing their executions.
   */
  public void release();
}
