/*
 * Keeps datasets and segments in in-memory lists and loads segment rows into TableManager2 base
 * tables, tagging each row with its DataSegment in the table's last column. Loading runs from
 * addSegmentedDelimitedTableData through getConverter, which picks a TableValueConverter for each
 * column type. String cells pass through a shared pool that markDataSetAsComplete empties.
 * deleteSegmentedTableData removes a segment's rows, while deleteSegment and deleteDataSet only
 * drop list entries.
 */
package com.g1.cdq.platform.datamanager.dao.table;

import com.g1.cdq.common.io.rowsource.DelimitedRowSource;
import com.g1.cdq.common.lang.ExceptionUtilities;
import com.g1.cdq.platform.datamanager.DataSegment;
import com.g1.cdq.platform.datamanager.DataSet;
import com.g1.cdq.platform.datamanager.DatabaseMetaData;
import com.g1.cdq.platform.datamanager.Gender;
import com.g1.cdq.platform.datamanager.WritingSystem;
import com.g1.cdq.platform.datamanager.dao.DataSetDAO;
import com.g1.cdq.platform.tablemanager.BaseTable;
import com.g1.cdq.platform.tablemanager.TableColumn2;
import com.g1.cdq.platform.tablemanager.TableManager2;
import com.g1.cdq.platform.tablemanager.TableRowIterator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An in-memory implementation of a Data Access Object whose data is located in tables.
 */
public class TableDataSetDAO implements DataSetDAO {
    private static final Log log = LogFactory.getLog(TableDataSetDAO.class);

    private DatabaseMetaData _metaData;

    private TableManager2 _tableManager;

    /**
     * Datasets in creation order; ids come from this list's size, and lookups scan it linearly.
     */
    private List<DataSet> _dataSets;

    private List<DataSegment> _dataSegments;

    /**
     * One pool for the whole DAO, shared by every load until markDataSetAsComplete empties it.
     */
    private PoolingStringConverter _stringConverter;

    public TableDataSetDAO(TableManager2 tableManager, DatabaseMetaData metaData) {
        _tableManager = tableManager;
        _metaData = metaData;
        _dataSets = new ArrayList<DataSet>();
        _dataSegments = new ArrayList<DataSegment>();
        _stringConverter = new PoolingStringConverter();
    }

    /**
     * {@inheritDoc}
     */
    public Collection<DataSet> getAllDataSets() {
        return Collections.unmodifiableCollection(_dataSets);
    }

    /**
     * {@inheritDoc}
     */
    public Collection<DataSet> getIncompleteDataSets() {
        // Always empty, whatever flags markDataSetAsIncomplete has set.
        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     */
    public DataSet findDataSetByName(String datasetName) {
        for (DataSet ds : _dataSets) {
            // Matching ignores case, and the first dataset in creation order wins. createDataSet
            // does not reject duplicate names, and a null name matches nothing because
            // equalsIgnoreCase(null) is false.
            if (ds.getName().equalsIgnoreCase(datasetName)) {
                return ds;
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public DataSet createDataSet(String datasetName, int rank, String licenseCode, int version) {
        DataSet ds = new DataSet();
        // The id is the list size before adding, so ids run 0, 1, 2 only while nothing is deleted.
        // After creating A (0) and B (1) and deleting A, the next dataset also gets id 1.
        ds.setId(_dataSets.size());
        ds.setName(datasetName);
        ds.setRank(rank);
        ds.setVersion(version);
        ds.setLicenseCode(licenseCode);
        ds.setIsReadOnly(true);
        ds.setDatabaseName(_metaData.getDatabaseName());
        _dataSets.add(ds);
        return ds;
    }

    /**
     * {@inheritDoc}
     */
    public DataSegment createSegment(DataSet ds, String segmentName, String segmentType) {
        DataSegment segment = new DataSegment(ds);
        // Uses the same size-based numbering as dataset ids, counted across the segments of all
        // datasets.
        segment.setId(_dataSegments.size());
        segment.setSegmentName(segmentName);
        segment.setSegmentType(segmentType);
        _dataSegments.add(segment);
        return segment;
    }

    /**
     * {@inheritDoc}
     */
    public Collection<DataSegment> getAllSegments(DataSet ds) {
        List<DataSegment> foundSegments = new ArrayList<DataSegment>();
        for (DataSegment segment : _dataSegments) {
            // Relies on DataSet.equals. Each call returns a new list, so changing it does not
            // affect the stored segments.
            if (segment.getDataSet().equals(ds)) {
                foundSegments.add(segment);
            }
        }
        return foundSegments;
    }

    /**
     * {@inheritDoc}
     */
    public Collection<DataSegment> getSegmentsByType(DataSet ds, String segmentType) {
        List<DataSegment> foundSegments = new ArrayList<DataSegment>();
        for (DataSegment segment : _dataSegments) {
            // Type matching is case-sensitive, unlike dataset name lookup.
            if (segment.getDataSet().equals(ds) && segment.getType().equals(segmentType)) {
                foundSegments.add(segment);
            }
        }
        return foundSegments;
    }

    /**
     * {@inheritDoc}
     */
    public void mergeSharedDelimitedTableData(String tableName, InputStream is, String encoding, String delim) {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    public void addSegmentedDelimitedTableData(DataSegment seg, String tableName, InputStream inputStream, String encoding, String delim) {
        BaseTable baseTable = _tableManager.getBaseTable(tableName);
        int rowCount = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, encoding));
            // Only the first character of delim is used, and double quotes mark quoted fields.
            DelimitedRowSource source = new DelimitedRowSource(delim.charAt(0), '"', reader);
            // The last table column holds the DataSegment, matching the DATA_SEGMENT column that
            // TableDatabaseInitializer appends last for non-enumeration tables. Only the columns
            // before it are filled from the file.
            int tableColumnCount = baseTable.getMetaData().getColumnCount() - 1; // don't include segment column

            // Create a map relating table columns to data source columns.
            Integer[] indexMap = new Integer[tableColumnCount]; // array of file field indexes --- indexed by table column index (e.g. indexMap[3] locates position of 4th table column field in the source )
            // Header names match table columns ignoring case. If two header fields match one
            // column, the later one wins, and a column with no match keeps null. For example,
            // table NAME, GENDER, DATA_SEGMENT with header gender<tab>name gives indexMap = {1,
            // 0}.
            for (int i = 0; i < tableColumnCount; i++) {
                TableColumn2 tableColumn = baseTable.getMetaData().getColumn(i);
                for (int j = 0; j < source.getFieldCount(); j++) {
                    if (source.getFieldName(j).equalsIgnoreCase(tableColumn.getName())) {
                        indexMap[i] = j;
                    }
                }
            }

            while (source.hasMoreRows()) {
                source.nextRow();
                Object[] row = baseTable.createRow();
                for (int i = 0; i < tableColumnCount; i++) {
                    TableColumn2 tableColumn = baseTable.getMetaData().getColumn(i);
                    Object value = null;
                    // Unmatched columns take getDefaultValue, which is null for every column.
                    if (indexMap[i] == null) {
                        value = getDefaultValue(tableColumn);
                    } else {
                        // The converter is chosen per cell from the column type. An unsupported
                        // type throws UnsupportedOperationException, and rows added before it stay
                        // in the table.
                        value = getConverter(tableColumn).convertValue(source.getFieldValue(indexMap[i]));
                    }
                    row[i] = value;
                }
                // Every loaded row is tagged with seg, which is what deleteSegmentedTableData
                // later matches on.
                row[tableColumnCount] = seg;  // add data segment column
                baseTable.addRow(row);
                rowCount++;
            }
            log.debug("Loaded " + rowCount + " rows into table " + tableName + ", segment " + seg.getName());
        } catch (UnsupportedEncodingException e) {
            ExceptionUtilities.throwRuntimeException(new IllegalArgumentException("Unrecognized encoding " + encoding), e);
        } catch (IOException e) {
            ExceptionUtilities.throwRuntimeException(new IllegalStateException("Can't read data inputStream!"), e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void deleteDataSet(DataSet ds) {
        // Only the list entry goes; segments in _dataSegments and table rows that reference the
        // dataset stay.
        _dataSets.remove(ds);
    }

    /**
     * {@inheritDoc}
     */
    public void deleteSegment(DataSegment seg) {
        // Removes the segment by equals; rows tagged with seg stay in the tables.
        _dataSegments.remove(seg);
    }

    /**
     * {@inheritDoc}
     */
    public void deleteSegmentedTableData(DataSegment seg, String tableName) {
        BaseTable baseTable = _tableManager.getBaseTable(tableName);
        int rowCount = 0;

        // Assumes the table has the DATA_SEGMENT column last, as non-enumeration tables do; for an
        // enumeration table the cast below would meet an ordinary value.
        int segmentColumn = baseTable.getMetaData().getColumnCount() - 1;
        // Every row is scanned, and matches are removed through the iterator so the scan can
        // continue.
        TableRowIterator rowIterator = baseTable.rowIterator();
        while (rowIterator.hasNext()) {
            Object[] row = rowIterator.next();
            if (row != null) {
                DataSegment rowSegment = (DataSegment)row[segmentColumn];
                if (rowSegment.equals(seg)) {
                    rowIterator.remove();
                    rowCount++;
                }
            }
        }
        log.debug("Deleted " + rowCount + " rows from table " + tableName + ", segment " + seg.getName());
    }

    /**
     * {@inheritDoc}
     */
    public void markDataSetAsComplete(DataSet ds) {
        ds.setIsComplete(true);
        // Strings already stored in rows keep their shared instances. Later loads start a fresh
        // pool, so their values no longer share instances with earlier ones.
        _stringConverter.emptyPool();
    }

    /**
     * {@inheritDoc}
     */
    public void markDataSetAsIncomplete(DataSet ds) {
        ds.setIsComplete(false);
    }

    // Finds a converter for a table column.
    private TableValueConverter getConverter(TableColumn2 column) {
        TableValueConverter converter = null;
        // Types must match exactly. HashSet columns receive a LinkedHashSet, which is a HashSet
        // subclass and so fits the column.
        if (column.getType().equals(String.class)) {
            converter = _stringConverter;
        } else if (column.getType().equals(Gender.class)) {
            converter = GenderConverter.INSTANCE;
        } else if (column.getType().equals(HashSet.class)) {
            converter = StringHashSetConverter.INSTANCE;
        } else if (column.getType().equals(WritingSystem.class)) {
            converter = WritingSystemConverter.INSTANCE;
        }

        if (converter == null) {
            throw new UnsupportedOperationException("No converter for class " + column.getType());
        }
        return converter;
    }

    // Finds a default value for a table column.
    private Object getDefaultValue(TableColumn2 column) {
        // Always null, so table columns absent from the file header are left empty.
        return null;
    }
}
