package com.g1.cdq.platform.datamanager;

import com.g1.cdq.platform.resourcemanager.ResourceFile;

/**
 *  A modifiable query manager is a disposable query manager that can be customized with database-
 *  specific configuration data.
 */
public interface ModifiableQueryManager extends DisposableQueryManager {
  /**
   *  Modifies the database used for querying inside this session. This method can be used to
   *  customize the session for user-defined tables or other customizable options in a segmented
   *  database.
   */
  public void modifyQueryDatabase(String dataType, ResourceFile rf);
}
