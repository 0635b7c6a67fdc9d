/*
 * Contract for the component that finds deployable bundles and writes their table files into a
 * database. The loader calls findBundles once per cycle, then for each table merges the shared
 * data and loads each segment's data through the other two methods.
 */
package com.g1.cdq.platform.datamanager.loader;

import com.g1.cdq.platform.datamanager.DataSegment;
import com.g1.cdq.platform.datamanager.DataSet;
import com.g1.cdq.platform.datamanager.dao.DataSetDAO;

import java.util.Collection;

public interface BundleHandler
   {
   public Collection<BundleInfo>    findBundles()                                                                                                         throws BundleHandlerException;
   public void                      mergeSharedTableData(DataSetDAO dataSetDAO, DataSet dataSet, final BundleInfo bundleInfo, BundledTableData data)     throws BundleHandlerException;
   public void                      loadSegmentedTableData(DataSetDAO dataSetDAO, DataSegment segment, final BundleInfo bundleInfo, BundledTableData data) throws BundleHandlerException;
   }
