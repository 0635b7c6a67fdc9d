package com.g1.cdq.platform.datamanager;

import com.g1.cdq.common.lang.ExceptionUtilities;
import com.g1.cdq.platform.datamanager.configuration.DatabaseConfigurationUtilities;
import com.g1.cdq.platform.datamanager.dao.DAOFactory;
import com.g1.cdq.platform.datamanager.dao.DataSetDAO;
import com.g1.cdq.platform.datamanager.dao.DatabaseInitializer;
import com.g1.cdq.platform.datamanager.dao.DatabaseInitializerException;
import com.g1.cdq.platform.datamanager.loader.BundleHandler;
import com.g1.cdq.platform.datamanager.loader.DataLoaderImpl;
import com.g1.cdq.platform.datamanager.loader.DataLoaderTask;
import com.g1.cdq.platform.datamanager.loader.IDataLoader;
import com.g1.cdq.platform.datamanager.loader.ResourceBundleHandler;
import com.g1.cdq.platform.resourcemanager.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  The central class for C^DQ. The DataManager manages multi-segmented databases used to store C^DQ
 *  data. This management involves:
 *
 *  - Configurating the databases to ensure that they have the correct (current) schema, based on an
 *    XML-based database definition file.
 *  - Creating proxies to locked database resources (query), releasing these resources as needed to
 *    allow updates (creating new segments for existing datasets).
 *  - Cleaning up partial datasets that were not fully committed to the database during previous
 *    sessions.
 *
 *  It is designed as a two-phase initialization system. Initializing a DataManager requires at minimum
 *  a configuration file and a set of database configuration resource files. Starting completes the
 *  DataManager initialization, and involves performing a series of potentially time-intensive tasks
 *  such as:
 *
 *  - Creating/updating databases to the current schema.
 *  - Cleaning up partial/incomplete data segments.
 */
public class DataManager {
  private static final long TIMER_DELAY = 5000L;
  private static final long TIMER_PERIOD = 20000L;

  private static final Log log = LogFactory.getLog(DataManager.class);

  private DAOFactory _daoFactory; // The factory of data access objects.
  private Collection<DatabaseMetaData> _databaseMetaData; // Meta-data representing all databases.
  private DatabaseInitializer _initializer; // The initializer used by this segmented database.
  private QuerySpiFactory _queryFactory; // The factory for generating SPI interfaces for connecting to segmented databases.
  private TimerTask _loaderTask;
  private Timer _timer;
  private IDataLoader _dataLoader;
  private LockManager _lockManager;

  /**
   *  Initializes this DataManager given all necessary resources to start the process. After this
   *  method is called, a DataManager can be started with a call to {@code start()}.
   */
  public void initialize(DatabaseInitializer initializer, DAOFactory daoFactory, QuerySpiFactory queryFactory, ResourceManager resourceManager) {
    // If databases.xml is not on the class path, the stream is null and the close in the finally
    // block throws NullPointerException.
    InputStream inputStream = this.getClass().getResourceAsStream("databases.xml");
    _databaseMetaData = new ArrayList<DatabaseMetaData>();
    try {
      DatabaseConfigurationUtilities.readMetaData(_databaseMetaData, inputStream);
    }
    catch (IOException e) {
      // A read failure becomes an unchecked IllegalStateException carrying the IOException, so
      // initialize has no checked exceptions.
      ExceptionUtilities.throwRuntimeException(new IllegalStateException("Can't read database configuration!"), e);
    }
    finally {
      try { inputStream.close(); } catch (IOException e) {}
    }
    _daoFactory = daoFactory;
    _queryFactory = queryFactory;
    _initializer = initializer;
    // One lock manager is shared by the loader and by every query manager created later; this is
    // what keeps loading and querying from running at the same time.
    _lockManager = new LockManagerImpl();
    BundleHandler bundleHandler = new ResourceBundleHandler(resourceManager);
    DataLoaderImpl loaderImpl = new DataLoaderImpl(_daoFactory, _lockManager, bundleHandler); 
    // Each database listed in the configuration is registered with the loader, in the order it was
    // read.
    _databaseMetaData.forEach(loaderImpl::addDatabase);
    _dataLoader = loaderImpl;
  }

  /**
   *  Starts this DataManager by ensuring that partial/incomplete dataset content is removed, and
   *  cleaning up metadata. After this method returns, {@code createQueryManager()} can be safely
   *  called.
   */
  public void start() {
    // Order per database: start the DAO, bring the schema up to date, then purge incomplete
    // datasets, since purging needs the current tables in place.
    for (DatabaseMetaData metaData : _databaseMetaData) {
      _daoFactory.start(metaData.getDatabaseName());
      this.installCurrentSchema(metaData, _initializer);
      DataSetDAO dao = _daoFactory.getDataSetDAO(metaData);
      Iterator<DataSet> incompleteDataSetIterator = dao.getIncompleteDataSets().iterator();
      log.debug("Purging incomplete datasets in database " + metaData.getDatabaseName() + ". . .");
      while (incompleteDataSetIterator.hasNext()) {
        DataSet ds = incompleteDataSetIterator.next();
        log.debug("Purging dataset " + ds.getName() + ". . .");
        purgeDataSet(ds, dao, metaData);
        log.debug("Purged dataset " + ds.getName() + ".");
      }
    }
    // Background loading only begins after every database is ready. It first runs 5 s after start
    // and then every 20 s.
    _loaderTask = new DataLoaderTask(_dataLoader);
    // This Timer's thread is not a daemon, so shutdown cancels the Timer to end it.
    _timer = new Timer();
    _timer.schedule(_loaderTask, TIMER_DELAY, TIMER_PERIOD);
  }

  /**
   *  Shuts down this DataManager, cancelling the loader task and shutting down all databases.
   */
  public void shutdown() {
    // Only valid after start(); otherwise _loaderTask is null. The task is cancelled and any
    // running load aborted before the databases shut down; cancelling the Timer ends its thread.
    _loaderTask.cancel();
    _timer.cancel();
    _dataLoader.abort();
    for (DatabaseMetaData metaData : _databaseMetaData) {
      _daoFactory.shutdown(metaData.getDatabaseName());
    }
  }
  
  /**
   * Returns the IDataLoader. Querying is only performed after a {@link #start() startup} and the {@link LockManager}
   * ensures that no data loading occurs during queries.
   */
  IDataLoader getLoader() {
    return _dataLoader;
  }

  private void installCurrentSchema(DatabaseMetaData metaData, DatabaseInitializer initializer) {
    try {
      // A failed schema check is treated as a missing or outdated schema, and the schema is then
      // created.
      initializer.checkSchema(metaData);
    }
    catch (DatabaseInitializerException e) {
      initializer.createSchema(metaData);
    }
  }

  /**
   *  Returns a {@link ModifiableQueryManager} for querying the database represented by this DataManager.
   */
  public ModifiableQueryManager createQueryManager() {
    // Every query manager targets the first configured database only; with no databases
    // configured, next() throws NoSuchElementException. This blocks until that database's query
    // lock is free.
    return new DisposableQueryManagerImpl(_databaseMetaData.iterator().next(), _queryFactory, _lockManager);
  }

  private void purgeDataSet(DataSet ds, DataSetDAO dao, DatabaseMetaData metaData) {
    Collection<DataSegment> segments = dao.getAllSegments(ds);
    List<String> dependencyTables = metaData.getTablesInOrderOfDependency();

    // Walks the dependency order backwards so that tables which reference others are emptied
    // before the tables they reference, which avoids foreign key violations.
    ListIterator<String> tableIterator = dependencyTables.listIterator(dependencyTables.size());
    while (tableIterator.hasPrevious()) {
      String tableName = tableIterator.previous();
      // Enumeration tables hold no dataset data and are skipped.
      if (metaData.isSegmentedTable(tableName)) {
        for (DataSegment seg : segments) {
          dao.deleteSegmentedTableData(seg, tableName);
          log.debug("Purged data in table " + tableName + ", segment " + seg.getName() + ", dataset " + ds.getName());
        }
      }
    }

    // Segment rows go only after all segmented table data is gone, and the dataset row goes last,
    // so no row is ever left pointing at a deleted parent.
    for (DataSegment seg : segments) {
      dao.deleteSegment(seg);
      log.debug("Purged segment " + seg.getName() + " from dataset " + ds.getName());
    }
    dao.deleteDataSet(ds);
    log.debug("Purged dataset " + ds.getName());
  }
}
