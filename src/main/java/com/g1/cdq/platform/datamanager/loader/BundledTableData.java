/*
 * Pairs a destination table name with the bundle file holding its rows; segments and databases key
 * these by the destination table.
 */
package com.g1.cdq.platform.datamanager.loader;

public class BundledTableData
   {
   private String _destinationTable;
   private String _fileName;

   public BundledTableData(String destinationTable, String fileName)
      {
      _destinationTable = destinationTable;
      _fileName = fileName;
      }

   public String getDestinationTable()
      {
      return _destinationTable;
      }

   public String getFileName()
      {
      return _fileName;
      }
   }
