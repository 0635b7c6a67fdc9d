package com.g1.cdq.platform.datamanager;

/**
 *  A DataSegment defines the loading of a set of data for a DataSet, containing a set of data for
 *  one or more tables contained within the DataSet.
 */
public class DataSegment {
  /**
   * Plain holder for one segment. The parent is fixed at construction; id, name and type are
   * filled in by the setters and stay 0 or null until set.
   */
  private DataSet _dataSet;
  private int _id;
  private String _segmentName;
  private String _segmentType;

  /**
   *  Creates the new DataSegment that is a child of the supplied {@code ds}.
   */
  public DataSegment(DataSet ds) {
    _dataSet = ds;
  }

  /**
   *  Returns the {@link DataSet} for this DataSegment. This represents the parent or primary
   *  {@link DataSet} in which this DataSegment is a member.
   */
  public DataSet getDataSet() {
    return _dataSet;
  }

  /**
   *  Returns the unique ID for this DataSegment.
   */
  public int getId() {
    return _id;
  }

  /**
   *  Sets the unique ID for this DataSegment.
   */
  public void setId(int id) {
    _id = id;
  }

  /**
   *  Returns the name of this DataSegment. The DataSegment name uniquely identifies the DataSegment
   *  within its DataSet.
   */
  public String getName() {
    return _segmentName;
  }

  /**
   *  Sets the name of this DataSegment.
   */
  public void setSegmentName(String segmentName) {
    _segmentName = segmentName;
  }

  /**
   *  Returns the type of this DataSegment. This type defines the type of segment and the data it
   *  contains.
   */
  public String getType() {
    return _segmentType;
  }

  /**
   *  Sets the type of this DataSegment.
   */
  public void setSegmentType(String segmentType) {
    _segmentType = segmentType;
  }
}
