/*
 * Keeps each registered database in step with the bundles the handler currently finds. For each
 * database, load compares stored data sets with the found bundles and purges those whose bundle is
 * gone or has a different version. It then creates data sets for new or changed bundles, table by
 * table in dependency order. The update lock is held only when there is something to purge or
 * load, and in that case the database is optimized before the lock is released. abort sets a flag
 * that the long loops check, which ends the work with LoadAbortedException.
 */
package com.g1.cdq.platform.datamanager.loader;

import com.g1.cdq.platform.datamanager.DataSegment;
import com.g1.cdq.platform.datamanager.DataSet;
import com.g1.cdq.platform.datamanager.DatabaseMetaData;
import com.g1.cdq.platform.datamanager.LockManager;
import com.g1.cdq.platform.datamanager.dao.DAOFactory;
import com.g1.cdq.platform.datamanager.dao.DataSetDAO;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataLoaderImpl implements IDataLoader
   {
   private static final Log log = LogFactory.getLog( DataLoaderImpl.class );

   private final LockManager              _lockManager;
   private final BundleHandler            _bundleHandler;
   private final DAOFactory               _daoFactory;
   /**
    * Registered databases keyed by name; load visits only databases added here, so addDatabase
    * must run before load, and a repeated name replaces the earlier entry.
    */
   private final Map<String, DatabaseMetaData>   _metaData;
   /**
    * Volatile so that a write made by abort on another thread is seen by the thread running load.
    * No code here clears it, so once it is set every later checkAborted throws.
    */
   private volatile boolean               _isAborted;

   public DataLoaderImpl(DAOFactory factory, LockManager lockManager, BundleHandler bundleHandler)
      {
      _daoFactory = factory;
      _lockManager = lockManager;
      _bundleHandler = bundleHandler;
      _metaData = new HashMap<String, DatabaseMetaData>();
      }

   public void addDatabase(DatabaseMetaData dmd)
      {
      _metaData.put(dmd.getDatabaseName(), dmd);
      }

   private DatabaseMetaData getDatabaseMetaData(String database)
      {
      return _metaData.get(database);
      }

   private Collection<String> getDatabases()
      {
      return _metaData.keySet();
      }

   @Override
   public void abort()
      {
      _isAborted = true;
      }

   @Override
   public void load()
      {
      try
         {
         // Bundles are scanned once per cycle, and the same collection is compared against every
         // database.
         Collection<BundleInfo> foundBundles = _bundleHandler.findBundles();
         Collection<String> databases = getDatabases();
         Iterator<String> databaseIterator = databases.iterator();
         while (databaseIterator.hasNext())
            {
            String database = databaseIterator.next();
            Collection<BundleInfo> newlyDeployedBundles = new ArrayList<BundleInfo>();
            Collection<DataSet> undeployedDataSets = new ArrayList<DataSet>();
            analyzeBundleDeployment(database, foundBundles, newlyDeployedBundles, undeployedDataSets);
            // When both lists are empty nothing will change, so the lock and the optimize step are
            // skipped.
            boolean shouldLock = !newlyDeployedBundles.isEmpty() || !undeployedDataSets.isEmpty();
            try
               {
               if (shouldLock)
                  {
                  _lockManager.lockDatabaseForUpdate(database);
                  }
               // Purging runs before loading so that an old data set is gone before a changed
               // version of the same bundle name is created again.
               purgeUndeployedData(database, undeployedDataSets);
               loadDeployedData(database, newlyDeployedBundles);
               if (shouldLock)
                  {
                  // Optimization runs only after changes, while the update lock is still held.
                  _daoFactory.optimize(database);
                  }
               }
            catch (InterruptedException e)
               {
               log.warn("Update lock attempt for database " + database + " was interrupted!", e);
               }
            catch (LoadAbortedException e)
               {
               // The database loop keeps running, and since the flag stays set, the next database
               // stops at its first abort check if it reaches one.
               log.error("Load cycle aborted for database " + database, e);
               }
            finally
               {
               // The release mirrors the lock condition so that the lock is let go even when
               // purging or loading throws.
               if (shouldLock)
                  {
                  _lockManager.releaseUpdateLock(database);
                  }
               }
            }
         }
      catch (BundleHandlerException e)
         {
         log.error("Could not scan for deployed bundles!", e);
         }
      catch (Throwable t)
         {
         // Any other error, including one from a single database's DAO, ends the whole cycle, and
         // the remaining databases are not visited until the next load.
         log.error("Error during scan!", t);
         }
      }

   /**
    * Fills the two output lists. Example: the found bundles are A v2 and B v1, and the stored data
    * sets are A v1 and C v3. A's version differs and C has no bundle, so both data sets are
    * undeployed, while A v2 and B stay in the map as newly deployed.
    */
   private void analyzeBundleDeployment(String databaseName,                                   // Input
         Collection<BundleInfo> foundBundles,                             // Input
         Collection<BundleInfo> newlyDeployedBundles,                     // Output
         Collection<DataSet> undeployedDataSets)                          // Output
      {
      Map<String, BundleInfo> bundleMap = new HashMap<String, BundleInfo>();
      Iterator<BundleInfo> bundleIterator = foundBundles.iterator();
      while (bundleIterator.hasNext())
         {
         BundleInfo bundleInfo = bundleIterator.next();
         // Bundles are matched by name; if two found bundles share a name, the later one in
         // iteration order wins.
         bundleMap.put(bundleInfo.getName(), bundleInfo);
         }

      DataSetDAO dao = _daoFactory.getDataSetDAO(_metaData.get(databaseName));

      Collection<DataSet> datasets = dao.getAllDataSets();
      Iterator<DataSet> datasetIterator = datasets.iterator();
      while (datasetIterator.hasNext())
         {
         DataSet dataSet = datasetIterator.next();
         BundleInfo bundleInfo = bundleMap.get(dataSet.getName());
         if (bundleInfo == null || bundleInfo.getVersion() != dataSet.getVersion())
            {
            undeployedDataSets.add(dataSet);
            }
         else
            {
            // Only a bundle whose data set is current leaves the new list; a changed version is
            // loaded again after its old data set is purged.
            bundleMap.remove(bundleInfo.getName());
            }
         }

      // What remains is every found bundle without a current data set in this database.
      newlyDeployedBundles.addAll(bundleMap.values());
      }

   private void purgeUndeployedData(String databaseName, Collection<DataSet> undeployedDataSets) throws LoadAbortedException
      {
      DataSetDAO dao = _daoFactory.getDataSetDAO(_metaData.get(databaseName));
      DatabaseMetaData metaData = getDatabaseMetaData(databaseName);
      Iterator<DataSet> datasetIterator = undeployedDataSets.iterator();
      while (datasetIterator.hasNext())
         {
         DataSet ds = datasetIterator.next();
         purgeDataSet(ds, dao, metaData);
         }
      }

   private void purgeDataSet(DataSet ds, DataSetDAO dao, DatabaseMetaData metaData) throws LoadAbortedException
      {
      log.info("Purging undeployed dataset " + ds.getName() + " from database " + metaData.getDatabaseName());
      long startTime = System.currentTimeMillis();
      // Marked incomplete first, so if the purge stops part way the stored data set is already
      // flagged as incomplete.
      dao.markDataSetAsIncomplete(ds);
      Collection<DataSegment> segments = dao.getAllSegments(ds);
      List<String> dependencyTables = metaData.getTablesInOrderOfDependency();
      // Walks the tables from last to first in dependency order, the reverse of loadBundle; with
      // the order [T1, T2, T3], deletion visits T3, then T2, then T1.
      for (ListIterator<String> tableIterator = dependencyTables.listIterator(dependencyTables.size()); tableIterator.hasPrevious();)
         {
         checkAborted();
         String tableName = tableIterator.previous();
         if (metaData.isSegmentedTable(tableName))
            {
            Iterator<DataSegment> segmentIterator = segments.iterator();
            while (segmentIterator.hasNext())
               {
               checkAborted();
               dao.deleteSegmentedTableData(segmentIterator.next(), tableName);
               }
            }
         }
      Iterator<DataSegment> segmentIterator = segments.iterator();
      while (segmentIterator.hasNext())
         {
         checkAborted();
         dao.deleteSegment(segmentIterator.next());
         }
      dao.deleteDataSet(ds);  
      long endTime = System.currentTimeMillis();
      // Formats the elapsed time in seconds with exactly one decimal in the default locale; 1234
      // ms gives 1.2, written with the locale's separator.
      NumberFormat decimalFormat = NumberFormat.getNumberInstance();
      decimalFormat.setMaximumFractionDigits(1);
      decimalFormat.setMinimumFractionDigits(1);
      log.info("Purged dataset " + ds.getName() + " from database " + metaData.getDatabaseName() + " (" + decimalFormat.format((endTime - startTime)/1000.0) + " seconds)");
      }

   /**
    * Bundles are loaded one by one. An abort stops the rest, while any other failure is logged and
    * the next bundle is tried.
    */
   private void loadDeployedData(String databaseName, Collection<BundleInfo> bundlesToLoad) throws LoadAbortedException
      {
      Iterator<BundleInfo> bundleIterator = bundlesToLoad.iterator();
      while (bundleIterator.hasNext())
         {
         checkAborted();
         BundleInfo bundle = bundleIterator.next();
         try
            {
            loadBundle(databaseName, bundle);
            }
         catch (LoadAbortedException e)
            {
            // Rethrown so that an abort is not swallowed by the catch-all below and reaches load,
            // which ends this database's work.
            throw e;
            }
         catch (Throwable t)
            {
            // We don't want an individual item fail the entire load process
            log.error("Couldn't load bundle " + bundle.getName() + " into database " + databaseName + ". Skipping. . .", t);
            }
         }
      }

   /**
    * Creates the data set record and all its segments, then fills the tables in dependency order.
    * The data set is marked complete only after every table has been written.
    */
   private void loadBundle(String databaseName, BundleInfo bundle) throws LoadAbortedException, BundleHandlerException
      {
      log.info("Deploying bundle " + bundle.getName() + " into database " + databaseName);
      long startTime = System.currentTimeMillis();
      DataSetDAO dao = _daoFactory.getDataSetDAO(_metaData.get(databaseName));
      DatabaseMetaData metaData = getDatabaseMetaData(databaseName);
      // Rank, license code and version come straight from the bundle; the version stored here is
      // what the next cycle compares against.
      DataSet ds = dao.createDataSet(bundle.getName(), bundle.getRank(), bundle.getLicenseCode(), bundle.getVersion());
      BundledDatabaseInfo dbInfo = bundle.getBundledDatabase(databaseName);
      // Keyed by the name the DAO returns and looked up below by the bundled segment name, so the
      // two names must match or tableSegment is null.
      Map<String, DataSegment> segmentMap = new HashMap<String, DataSegment>();
      // Create all of the segment information first
      Iterator<BundledDataSegment> bundledSegmentIterator = dbInfo.getSegments().iterator();
      while (bundledSegmentIterator.hasNext())
         {
         checkAborted();
         BundledDataSegment bds = bundledSegmentIterator.next();
         DataSegment seg = dao.createSegment(ds, bds.getSegmentName(), bds.getSegmentType());
         segmentMap.put(seg.getName(), seg);
         }
      // Forward dependency order, so a table is filled before the tables that come later in the
      // list; purgeDataSet walks the same list backwards.
      Iterator<String> tableIterator = metaData.getTablesInOrderOfDependency().iterator();
      while (tableIterator.hasNext())
         {
         checkAborted();
         String table = tableIterator.next();
         // First take care of the shared table data
         BundledTableData bundledData = dbInfo.getSharedTableData(table);
         if(bundledData != null)
            {
            log.debug("Merging shared data into table " + table + " in database " + databaseName);
            _bundleHandler.mergeSharedTableData(dao, ds, bundle, bundledData);
            }
         // Now add in all the segmented data
         Iterator<BundledDataSegment> bundledTableSegmentIterator = dbInfo.getSegmentsWithTableData(table).iterator();
         while (bundledTableSegmentIterator.hasNext())
            {
            checkAborted();
            BundledDataSegment bundledTableSegment = bundledTableSegmentIterator.next();
            DataSegment tableSegment = segmentMap.get(bundledTableSegment.getSegmentName());
            bundledData = bundledTableSegment.getSegmentedTableData(table);
            log.debug("Adding data segment " + tableSegment.getName() + " to table " + table + " in database " + databaseName);
            _bundleHandler.loadSegmentedTableData(dao, tableSegment, bundle, bundledData);
            }
         }
      // Runs only after every table has been written without an exception.
      dao.markDataSetAsComplete(ds);
      long endTime = System.currentTimeMillis();
      NumberFormat decimalFormat = NumberFormat.getNumberInstance();
      decimalFormat.setMaximumFractionDigits(1);
      decimalFormat.setMinimumFractionDigits(1);
      log.info("Deployed bundle " + bundle.getName() + " into database " + databaseName + " (" + decimalFormat.format((endTime - startTime)/1000.0) + " seconds)");
      log.debug("Total memory/Max memory " + Runtime.getRuntime().totalMemory() + "/" + Runtime.getRuntime().maxMemory());

      }


   /**
    * Called between units of work, so an abort takes effect at the next table, segment or bundle
    * boundary rather than in the middle of a handler call.
    */
   private void checkAborted() throws LoadAbortedException
      {
      if (_isAborted)
         {
         throw new LoadAbortedException();
         }
      }
   }
