/*
 * Supplies one shared in-memory TableDataSetDAO backed by a TableManager2, and optimizes by
 * rebuilding every registered base table. The database name passed to each lifecycle method is not
 * used, and start and shutdown do nothing.
 */
package com.g1.cdq.platform.datamanager.dao.table;

import com.g1.cdq.platform.datamanager.DatabaseMetaData;
import com.g1.cdq.platform.datamanager.dao.DAOFactory;
import com.g1.cdq.platform.datamanager.dao.DataSetDAO;
import com.g1.cdq.platform.tablemanager.RegisterableTableType;
import com.g1.cdq.platform.tablemanager.TableManager2;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TableDAOFactory implements DAOFactory {
    private static final Log log = LogFactory.getLog(TableDAOFactory.class);

    private TableManager2 _tableManager;

    private TableDataSetDAO _dataSetDAO;

    public TableDAOFactory(TableManager2 tableManager) {
        _tableManager = tableManager;
    }

    /**
     * {@inheritDoc}
     */
    public DataSetDAO getDataSetDAO(DatabaseMetaData metaData) {
        // The DAO is created on the first call and reused afterwards, so the metaData given on
        // later calls is ignored. The first caller's schema decides the database name stamped on
        // new datasets.
        if (_dataSetDAO == null) {
            _dataSetDAO = new TableDataSetDAO(_tableManager, metaData);
        }
        return _dataSetDAO;
    }

    /**
     * {@inheritDoc}
     */
    public void start(String databaseName) {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    public void optimize(String databaseName) {
        for (RegisterableTableType tableType : _tableManager.getRegisteredTableTypes()) {
            log.debug("Rebuilding base table " + tableType.getTypeName() + ". . .");
            _tableManager.getBaseTable(tableType.getTypeName()).rebuild();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void shutdown(String databaseName) {
        // do nothing
    }
}
