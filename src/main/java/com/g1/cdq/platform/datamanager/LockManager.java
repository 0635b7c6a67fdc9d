package com.g1.cdq.platform.datamanager;

/**
 * Defines a lock manager that manages locking of databases.
 * <p>
 * A lock manager allows database updating when a database is not currently queried and allows querying when a database
 * is not currently being updated. This allows operations such as reloading a database when no queries are
 * running for the database in question.
 */
public interface LockManager {
 
  /**
   * Locks the specified database for updating (insert, delete, update). While the update lock is held, no database
   * queries may be performed against the targeted database until the lock is released.
   * 
   * @param databaseName the name of the database to lock.
   * @throws InterruptedException if the thread is interrupted during an attempted lock.
   */
  void lockDatabaseForUpdate(String databaseName)
      throws InterruptedException;
   
  /**
   * Locks the specified database for querying. While the query lock is held, no updates may be performed
   * on the targeted database until the lock is released.
   * 
   * @param databaseName the name of the database to lock.
   * @throws InterruptedException if the thread is interrupted during an attempted lock.
   */
  void lockDatabaseForQuery(String databaseName)
      throws InterruptedException;
  
  /**
   * Releases a previously obtained update lock for a specific database.
   * 
   * @param databaseName the name of the database to release.
   */
  void releaseUpdateLock(String databaseName);
  
  /**
   * Releases a previously obtained query lock for a specific database.
   * 
   * @param databaseName the name of the database to release.
   */
  void releaseQueryLock(String databaseName);
  
}
