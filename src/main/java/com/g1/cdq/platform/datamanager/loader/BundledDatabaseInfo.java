/*
 * Holds what a bundle provides for one named database: table files shared by the whole data set,
 * and named segments that each carry their own table files. The loader walks tables in dependency
 * order, asking first for a table's shared file and then for every segment that has a file for
 * that table.
 */
package com.g1.cdq.platform.datamanager.loader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BundledDatabaseInfo
   {
   private String                                _databaseName;
   private Map<String, BundledTableData>         _sharedData;
   private Map<String, BundledDataSegment>       _segments;
   private BundleInfo                            _bundleInfo;

   public BundledDatabaseInfo(String databaseName)
      {
      _databaseName = databaseName;
      _sharedData = new HashMap<String, BundledTableData>();
      _segments = new HashMap<String, BundledDataSegment>();
      }

   /**
    * Package-private so that linking goes through BundleInfo.addBundledDatabase, which sets this
    * back-reference.
    */
   void setBundleInfo(BundleInfo bundleInfo)
      {
      _bundleInfo = bundleInfo;
      }

   public BundleInfo getBundleInfo()
      {
      return _bundleInfo;
      }

   public String getDatabaseName()
      {
      return _databaseName;
      }

   public Collection<BundledTableData> getSharedTableData()
      {
      return _sharedData.values();
      }

   public BundledTableData getSharedTableData(String tableName)
      {
      return _sharedData.get(tableName);
      }

   public Collection<BundledDataSegment> getSegments()
      {
      return _segments.values();
      }

   public BundledDataSegment getSegment(String segmentName)
      {
      return _segments.get(segmentName);
      }

   /**
    * Scans every segment and keeps those with a file for tableName. With segments A (tables X, Y)
    * and B (table Y), asking for Y returns both and asking for Z returns an empty list, never
    * null. The order follows HashMap iteration, not insertion.
    */
   public Collection<BundledDataSegment> getSegmentsWithTableData(String tableName)
         {
         Collection<BundledDataSegment> segmentsWithTableData = new ArrayList<BundledDataSegment>();
         Iterator<BundledDataSegment> segmentIterator = _segments.values().iterator();
         while (segmentIterator.hasNext())
            {
            BundledDataSegment currentSegment = segmentIterator.next();
            if (currentSegment.getSegmentedTableData(tableName) != null)
               {
               segmentsWithTableData.add(currentSegment);
               }
            }
         return segmentsWithTableData;
         }

   public void addSharedTableData(BundledTableData data)
      {
      _sharedData.put(data.getDestinationTable(), data);
      }

   public void addSegment(BundledDataSegment dataSegment)
      {
      _segments.put(dataSegment.getSegmentName(), dataSegment);
      }
   }
