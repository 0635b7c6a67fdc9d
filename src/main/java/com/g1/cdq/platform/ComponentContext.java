package com.g1.cdq.platform;

import com.g1.cdq.platform.datamanager.ModifiableQueryManager;

/**
 *  Private service for C^DQ services to access certain services used internally.
 */
public interface ComponentContext {
  /**
   *  Returns a new query manager that can be used to query against the C^DQ databases. This query
   *  manager is disposable, which means that the manager lacks configuration data allowing custom
   *  query configuration, and that the manager must be released before garbage collection.
   */
  public ModifiableQueryManager getQueryManager();
}
