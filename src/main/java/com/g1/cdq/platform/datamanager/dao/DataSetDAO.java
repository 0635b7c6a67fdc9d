package com.g1.cdq.platform.datamanager.dao;

import com.g1.cdq.platform.datamanager.DataSegment;
import com.g1.cdq.platform.datamanager.DataSet;

import java.io.InputStream;
import java.util.Collection;

/**
 * A data access object for a database.
 */
public interface DataSetDAO {
    /**
     * Returns a collection of all available datasets. Only the dataset information
     * itself is returned; segment data is not loaded.
     * @return a collection of all available datasets
     */
    public Collection<DataSet> getAllDataSets();

    /**
     * Returns a collection of all incomplete datasets. Only the dataset information
     * itself is returned; segment data is not loaded.
     * @return a collection of all incomplete datasets
     */
    public Collection<DataSet> getIncompleteDataSets();

    /**
     * Returns the dataset with the specified name or null, if one does
     * not exist.
     * @param name the dataset name.
     * @return the dataset with the specified name or null
     */
    public DataSet findDataSetByName(String name);

    /**
     * Creates a dataset.
     * @param datasetName the name of the dataset
     * @param rank the dataset rank (lower rank takes precedence over higher rank, if data clashes)
     * @param licenseCode the dataset license code
     * @param version the dataset version number
     * @return a new dataset
     */
    public DataSet createDataSet(String datasetName, int rank, String licenseCode, int version);

    /**
     * Creates a data segment.
     * @param ds the parent dataset
     * @param segmentName the name of the segment
     * @param segmentType the segment type (e.g nyms, poses, etc.)
     * @return a new data segment
     */
    public DataSegment createSegment(DataSet ds, String segmentName, String segmentType);

    /**
     * Returns a list of all segments associated with a dataset.
     * @param ds the parent dataset
     * @return a list of all segments associated with a dataset
     */
    public Collection<DataSegment> getAllSegments(DataSet ds);

    /**
     * Returns a list of all segments associated with a dataset and having the specified type.
     * @param ds the parent dataset
     * @param segmentType the segment type
     * @return a list of all segments associated with a dataset and having a specified type
     */
    public Collection<DataSegment> getSegmentsByType(DataSet ds, String segmentType);

    /**
     * Loads data from a delimited file into the specified database table
     * using a "merge" operation. This is shared data that is not associated
     * with a dataset.
     * @param tableName the name of the table to merge
     * @param dataStream a stream of data
     * @param encoding the physical text encoding of the input stream
     * @param delim the delimiting character or character sequence, e.g. "\t"
     */
    public void mergeSharedDelimitedTableData(String tableName, InputStream dataStream, String encoding, String delim);

    /**
     * Appends data from a delimited file into the specified database
     * table. The first line of the file must be a header line of column
     * names in case the order is different from the table column
     * definition order.
     * @param seg the segment for which data will be added.
     * @param tableName the name of the table to merge
     * @param dataStream a stream of data
     * @param encoding the physical text encoding of the input stream
     * @param delim the delimiting character or character sequence, e.g. "\t"
     */
    public void addSegmentedDelimitedTableData(DataSegment seg, String tableName, InputStream dataStream, String encoding, String delim);

    /**
     * Deletes the dataset. This deletion may cascade to the segment level
     * and beyond, depending on database cascade rules.
     * @param ds the dataset to be deleted.
     * @see DataSetDAO#deleteSegmentedTableData(DataSegment, String)
     */
    public void deleteDataSet(DataSet ds);

    /**
     * Deletes the data segment. This will not cascade to the table data
     * level.
     * @see DataSetDAO#deleteSegmentedTableData(DataSegment, String)
     */
    public void deleteSegment(DataSegment seg);

    /**
     * Removes data associated with a segment for the specified table. Note
     * that you still need to delete the segment by
     * calling {@link #deleteSegment(DataSegment)}.
     * @param seg the segment for which data will be deleted.
     * @param tableName the name of the table where data will be deleted.
     * @see DataSetDAO#deleteSegment(DataSegment)
     */
    public void deleteSegmentedTableData(DataSegment seg, String tableName);

    /**
     * Marks the dataset as complete and finalizes loading state.
     * @param ds the dataset to be set as complete.
     * @see DataSetDAO#markDataSetAsIncomplete(DataSet)
     */
    public void markDataSetAsComplete(DataSet ds);

    /**
     * Marks the dataset as incomplete.
     * @param ds the dataset to be set as incomplete.
     * @see DataSetDAO#markDataSetAsComplete(DataSet)
     */
    public void markDataSetAsIncomplete(DataSet ds);
}
