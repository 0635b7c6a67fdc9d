/*
 * Builds and registers one RegisterableTableType per schema table, in the dependency order the
 * metadata gives. The schema check only asks whether any table types are registered; an empty
 * registry raises MissingSchemaException, whose message calls the table database transient. The
 * DATA_SEGMENT column and index suffix added here are what TableDataSetDAO relies on when it loads
 * and deletes segment rows.
 */
package com.g1.cdq.platform.datamanager.dao.table;

import com.g1.cdq.platform.datamanager.DataSegment;
import com.g1.cdq.platform.datamanager.DatabaseMetaData;
import com.g1.cdq.platform.datamanager.TableMetaData;
import com.g1.cdq.platform.datamanager.dao.DatabaseInitializer;
import com.g1.cdq.platform.datamanager.dao.DatabaseInitializerException;
import com.g1.cdq.platform.datamanager.dao.MissingSchemaException;
import com.g1.cdq.platform.tablemanager.RegisterableTableType;
import com.g1.cdq.platform.tablemanager.TableManager2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class TableDatabaseInitializer implements DatabaseInitializer {
    private TableManager2 _tableManager;

    public TableDatabaseInitializer(TableManager2 tableManager) {
        _tableManager = tableManager;
    }

    /**
     * {@inheritDoc}
     */
    public void checkSchema(DatabaseMetaData dmd) throws DatabaseInitializerException {
        // Only emptiness is checked; the given metadata is not compared with the registered types.
        if (_tableManager.getRegisteredTableTypes().isEmpty()) {
            throw new MissingSchemaException("Table database is transient and must be reinstalled.");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void createSchema(DatabaseMetaData dmd) {
        for (String tableName : dmd.getTablesInOrderOfDependency()) {
            TableMetaData metaData = dmd.getTableMetaData(tableName);
            RegisterableTableType tableType = new RegisterableTableType(metaData.getTableName());

            // add columns
            for (int i = 0; i < metaData.getColumnCount(); i++) {
                Class columnClass = metaData.getColumnClass(i);
                Comparator comparator = getComparator(columnClass);
                tableType.addTableColumn(metaData.getColumnName(i), metaData.getColumnClass(i), comparator);
            }

            // Enumeration tables get no DATA_SEGMENT column, so their rows carry no segment.
            if (! metaData.isEnumeration()) {
                // add data segment column as last column
                tableType.addTableColumn("DATA_SEGMENT", DataSegment.class, DataSegmentComparator.INSTANCE);
            }

            // add indexes
            for (int i = 0; i < metaData.getIndexCount(); i++) {
                String indexName = metaData.getIndexName(i);
                List<String> indexColumns = new ArrayList<String>();
                List<Boolean> indexDirections = new ArrayList<Boolean>();
                for (int j = 0; j < metaData.getIndexColumnCount(i); j++) {
                    indexColumns.add(metaData.getIndexColumn(i, j));
                    // TRUE marks each schema index column as ascending, the opposite of the FALSE
                    // used for the segment column below.
                    indexDirections.add(Boolean.TRUE);
                }

                if (! metaData.isEnumeration()) {
                    // add index column for the data segment, sorted in descending order
                    indexColumns.add("DATA_SEGMENT");
                    // DataSegmentComparator orders by dataset rank, so in descending order, rows
                    // with equal key columns sort from the highest rank number to the lowest.
                    indexDirections.add(Boolean.FALSE);
                }

                tableType.addTableIndex(indexName, indexColumns, indexDirections);
            }

            // register table type
            _tableManager.registerTableType(tableType);
        }
    }

    private Comparator getComparator(Class clazz) {
        Comparator comparator = null;
        // Strings compare with String.CASE_INSENSITIVE_ORDER, other Comparable types with
        // ComparableComparator, and any other class gets a null comparator.
        if (clazz.equals(String.class)) {
            comparator = String.CASE_INSENSITIVE_ORDER;
        } else if (Comparable.class.isAssignableFrom(clazz)) {
            comparator = ComparableComparator.INSTANCE;
        }
        return comparator;
    }
}
