/*
 * A named, typed group of table files inside one database of a bundle. The loader creates one
 * stored segment per instance and loads each of its tables in dependency order.
 */
package com.g1.cdq.platform.datamanager.loader;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BundledDataSegment
   {
   /**
    * Keyed by destination table, so a segment holds at most one file per table; adding a second
    * file for the same table replaces the first.
    */
   private Map<String, BundledTableData>  _segmentedData;
   private String                         _segmentName;
   private String                         _segmentType;

   public BundledDataSegment(String segmentName, String segmentType)
      {
      _segmentName = segmentName;
      _segmentType = segmentType;
      _segmentedData = new HashMap<String, BundledTableData>();
      }

   public String getSegmentName()
      {
      return _segmentName;
      }

   public String getSegmentType()
      {
      return _segmentType;
      }

   public void addSegmentedData(BundledTableData inputData)
      {
      _segmentedData.put(inputData.getDestinationTable(), inputData);
      }

   public Collection<BundledTableData> getSegmentedData()
      {
      return _segmentedData.values();
      }

   public BundledTableData getSegmentedTableData(String tableName)
      {
      return _segmentedData.get(tableName);
      }
   }
