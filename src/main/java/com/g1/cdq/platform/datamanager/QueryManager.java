package com.g1.cdq.platform.datamanager;

/**
 *  Hands out named queries against the C^DQ databases.
 */
public interface QueryManager {
  /**
   *  Retrieves a query for the given named query.
   */
  public Query getQuery(String queryName);
}
