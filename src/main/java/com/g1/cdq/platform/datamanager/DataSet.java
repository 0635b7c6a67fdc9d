package com.g1.cdq.platform.datamanager;

import java.sql.Timestamp;

/**
 *  A DataSet represents the repository of resource for a particular data set. A DataSet consists
 *  of the data contained within a (non-inclusive) set of DataSegments. These DataSegments, in turn,
 *  contain data for one or more tables in the TMS (Table Management Service) layer.
 */
public class DataSet {
  /**
   * Plain mutable holder for one dataset row. Fields keep Java defaults until set, except
   * read-only, which starts as true.
   */
  private int _id;
  private String _databaseName;
  private String _name;
  private int _version;
  private Timestamp _lastModifiedDate;
  private int _rank;
  private String _licenseCode;
  /**
   * A new DataSet counts as read-only until setIsReadOnly(false) is called.
   */
  private boolean _isReadOnly = true;
  /**
   * Defaults to false. DataManager.start purges any dataset its DAO reports as incomplete,
   * together with all of its segments.
   */
  private boolean _isComplete;

  /**
   *  Returns the unique ID of this DataSet.
   */
  public int getId() {
    return _id;
  }

  /**
   *  Sets the unique ID for this DataSet.
   */
  public void setId(int id) {
    _id = id;
  }

  /**
   *  Returns the name of the database in which this DataSet is stored.
   */
  public String getDatabaseName() {
    return _databaseName;
  }

  /**
   *  Sets the name of the database in which this DataSet is stored.
   */
  public void setDatabaseName(String databaseName) {
    _databaseName = databaseName;
  }

  /**
   *  Returns the name of this DataSet. The DataSet name uniquely identifies the DataSet within the
   *  entire database.
   */
  public String getName() {
    return _name;
  }

  /**
   *  Sets the name for this DataSet.
   */
  public void setName(String name) {
    _name = name;
  }

  /**
   *  Returns the version information for this DataSet. The version of a DataSet is an application-
   *  specific value that should have a consistent meaning within the context of a particular
   *  segment type.
   */
  public int getVersion() {
    return _version;
  }

  /**
   *  Sets the version for this DataSet.
   */
  public void setVersion(int version) {
    _version = version;
  }

  /**
   *  Returns the last modified date of this DataSet. This date represents the most recent date at
   *  which any one of the DataSegments in this DataSet were loaded. This method uses a Timestamp
   *  value, which stores time information down to milliseconds.
   */
  public Timestamp getLastModifiedDate() {
    return _lastModifiedDate;
  }

  /**
   *  Sets the last modified date for this DataSet.
   */
  public void setLastModifiedDate(Timestamp timestamp) {
    // The Timestamp is stored as given, so a caller that changes it later also changes this
    // DataSet's date.
    _lastModifiedDate = timestamp;
  }

  /**
   *  Returns the ranking value of this DataSet.
   */
  public int getRank() {
    return _rank;
  }

  /**
   *  Sets the rank for this DataSet.
   */
  public void setRank(int rank) {
    _rank = rank;
  }

  /**
   * Sets the license code that controls access to this DataSet.
   */
  public void setLicenseCode(String licenseCode) {
    _licenseCode = licenseCode;
  }

  /**
   * Returns the license code that controls access to this DataSet.
   */
  public String getLicenseCode() {
    return _licenseCode;
  }

  /**
   *  Returns whether this DataSet is read-only - fixed at the data source.
   */
  public boolean isReadOnly() {
    return _isReadOnly;
  }

  /**
   *  Sets whether this DataSet is fixed at the data source.
   */
  public void setIsReadOnly(boolean isReadOnly) {
    _isReadOnly = isReadOnly;
  }

  /**
   *  Returns whether some or all data for this DataSet is complete and available for querying or
   *  updating.
   */
  public boolean isComplete() {
    return _isComplete;
  }

  /**
   *  Sets whether some or all data for this DataSet is complete and available for querying or
   *  updating.
   */
  public void setIsComplete(boolean isComplete) {
    _isComplete = isComplete;
  }
}
