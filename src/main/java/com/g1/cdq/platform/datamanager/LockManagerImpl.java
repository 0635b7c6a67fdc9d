/*
 * Gives each database name its own read-write lock, created on first use and kept in a map.
 * Queries take the shared read lock, so many can run together, while updates take the exclusive
 * write lock; waits can be interrupted.
 */
package com.g1.cdq.platform.datamanager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LockManagerImpl implements LockManager {
  private Map<String, ReadWriteLock> _databaseLocks = new HashMap<String, ReadWriteLock>();
	
  @Override
  public void lockDatabaseForUpdate(String databaseName)
      throws InterruptedException {
    getLock(databaseName).writeLock().lockInterruptibly();
  }

  @Override
  public void lockDatabaseForQuery(String databaseName)
      throws InterruptedException {
    getLock(databaseName).readLock().lockInterruptibly();
  }

  @Override
  public void releaseUpdateLock(String databaseName) {
    getLock(databaseName).writeLock().unlock();
  }

  @Override
  public void releaseQueryLock(String databaseName) {
    getLock(databaseName).readLock().unlock();
  }
  
  private ReadWriteLock getLock(String databaseName) {
    ReadWriteLock lock = null;
    synchronized (_databaseLocks) {
      lock = _databaseLocks.get(databaseName);
      if (lock == null) {
        // Fair mode grants waiting requests roughly in arrival order, so a waiting update is not
        // starved by a stream of new queries.
        lock = new ReentrantReadWriteLock(true);
        _databaseLocks.put(databaseName, lock);
      }
    }
    return lock;
  }
  
}
