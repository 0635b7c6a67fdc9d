/*
 * Describes one discovered bundle: its name, rank, license code and version, plus its contents for
 * each database, keyed by database name. The loader matches getName and getVersion against stored
 * data sets to decide what to purge or load. It then reads getBundledDatabase for the database
 * being filled.
 */
package com.g1.cdq.platform.datamanager.loader;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BundleInfo
   {
   private String                                _name;
   private int                                   _rank;
   private String                                _licenseCode;
   /**
    * Compared with the stored data set's version; any difference, higher or lower, causes a purge
    * and reload.
    */
   private int                                   _version;
   private long                                  _managerVersion;
   private Timestamp                             _dateModified;
   private Object                                _bundleHandle;     // Generic object to hold a handle to the actual bundle structure

   /**
    * Keyed by BundledDatabaseInfo.getDatabaseName, so adding a database whose name is already
    * present replaces the earlier entry.
    */
   private Map<String, BundledDatabaseInfo>      _databaseInfo;

   public BundleInfo()
      {
      _databaseInfo = new HashMap<String, BundledDatabaseInfo>();
      }

   public String getName()
      {
      return _name;
      }

   public void setName(String name)
      {
      _name = name;
      }

   public String getLicenseCode()
      {
      return _licenseCode;
      }

   public void setLicenseCode(String licenseCode)
      {
      _licenseCode = licenseCode;
      }

   public int getVersion()
      {
      return _version;
      }

   public void setVersion(int version)
      {
      _version = version;
      }

   public long getManagerVersion()
      {
      return _managerVersion;
      }

   public void setManagerVersion(long version)
      {
      _managerVersion = version;
      }

   public int getRank()
      {
      return _rank;
      }

   public void setRank(int rank)
      {
      _rank = rank;
      }

   public Timestamp getDateModified()
      {
      return _dateModified;
      }

   public void setDateModified(Timestamp dateModified)
      {
      _dateModified = dateModified;
      }

   public Object getBundleHandle()
      {
      return _bundleHandle;
      }

   public void setBundleHandle(Object bundleHandle)
      {
      _bundleHandle = bundleHandle;
      }

   public Collection<BundledDatabaseInfo> getBundledDatabases()
      {
      // Returns the HashMap's live values view, not a copy, so later additions show through it.
      return _databaseInfo.values();
      }

   public void addBundledDatabase(BundledDatabaseInfo bdi)
      {
      _databaseInfo.put(bdi.getDatabaseName(), bdi);
      // Sets the back-reference so the database info can reach its owning bundle through
      // getBundleInfo.
      bdi.setBundleInfo(this);
      }

   public BundledDatabaseInfo getBundledDatabase(String databaseName)
      {
      return _databaseInfo.get(databaseName);
      }
   }
