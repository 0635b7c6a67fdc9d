package com.g1.cdq.platform.datamanager;

import com.g1.cdq.platform.resourcemanager.ResourceFile;

/**
 * Session settings may change until lockSession(); after that they stay fixed until release().
 */
public interface QuerySessionSpi {
  /**
   *  Modifies the database used for querying inside this session. This method can be used to
   *  customize the session for user-defined tables or other customizable options in a segmented
   *  database.
   */
  public void modifyQueryDatabase(String dataType, ResourceFile rf);

  /**
   *  Locks this session from any further configuration operations. Once a query is made against a
   *  session, the settings must be held constant for the life of that session. For query operations
   *  where there is no possible interference from a session modification this method will not need
   *  to be called.
   */
  public void lockSession();

  /**
   *  Closes this session, releasing all acquired resources.
   */
  public void release();
}
