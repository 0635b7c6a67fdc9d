/*
 * Stores the rows of a delimited text block as new rows of a table. A mapping pairs user-defined
 * column names with destination columns. setColumns turns a header into an array from header
 * position to table column index. set then converts each mapped value by the column's type, puts
 * the given segment in the last cell and appends the row. set reads the index array that only
 * setColumns builds, so a header must come first, and a later header replaces it.
 */
package com.g1.cdq.platform.datamanager.query.table.userdefined;

import com.g1.cdq.platform.datamanager.DataSegment;
import com.g1.cdq.platform.datamanager.Gender;
import com.g1.cdq.platform.datamanager.dao.table.GenderConverter;
import com.g1.cdq.platform.datamanager.dao.table.TableValueConverter;
import com.g1.cdq.platform.tablemanager.Table2;
import com.g1.cdq.platform.tablemanager.TableColumn2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AddedRecordStorer implements RecordStorer {

	private static final Log log = LogFactory.getLog(AddedRecordStorer.class);
	private UserDefinedTableMapping _tableMapping;
	private Table2 _table;
	private TableValueConverter _stringConverter;
	private Map<String, String> _userDefinedColumns;
	private int[] _mappedIndexes;
	private DataSegment _addedSegment;
	
	public AddedRecordStorer(TableValueConverter stringConverter, UserDefinedTableMapping tableMapping, Table2 table, DataSegment addedSegment)
	{
		_stringConverter = stringConverter;
		// Keyed by user-defined name, so header lookups are case-sensitive while the table column
		// match ignores case; a repeated user-defined name keeps its last destination.
		_userDefinedColumns = new HashMap<String, String>();
		for (int i = 0; i < tableMapping.getColumnCount(); i++) {
			_userDefinedColumns.put(tableMapping.getUserDefinedColumn(i), tableMapping.getDestinationColumn(i));
		}
		_tableMapping = tableMapping;
		_table = table;
		_addedSegment = addedSegment;
	}

	public boolean setColumns(String[] columnNames) {
		// A header shorter than the mapping's column count minus one is refused with nothing
		// mapped: with 4 mapped columns a 2-name header is refused and a 3-name header passes.
		if (columnNames.length < _tableMapping.getColumnCount() -1) {
			log.error("Column names " + Arrays.toString(columnNames) + " do not map to expected table columns (" + getMappedTableColumnsAsString() + ").  All entries will be skipped.");
			return false;
		}
		_mappedIndexes = new int[columnNames.length]; 
		// -1 marks a position with no mapping or no matching table column; set skips it.
		Arrays.fill(_mappedIndexes, -1);
		for (int i = 0; i < columnNames.length; i++) {
			String destinationColumnName = _userDefinedColumns.get(columnNames[i]);
			for (int j = 0; destinationColumnName != null && j < _table.getMetaData().getColumnCount(); j++) {
				TableColumn2 tableColumn = _table.getMetaData().getColumn(j);
				if (tableColumn.getName().equalsIgnoreCase(destinationColumnName)) {
					_mappedIndexes[i] = j;
				}
			}
		}
		return true;
	}

	private String getMappedTableColumnsAsString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < _tableMapping.getColumnCount(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
			sb.append(_tableMapping.getUserDefinedColumn(i));
		}
		return sb.toString();
	}

	public void set(String[] values) {
		// A row whose length differs from the header is logged and dropped without touching the
		// table.
		if (values.length != _mappedIndexes.length) {
			log.error("Row values " + Arrays.toString(values) + " are not consistent with the declared table header length (" + _mappedIndexes.length + "). Row will be ignored.");
		}
		else {
			Object[] tableRow = _table.createRow();
			for (int i = 0; i < _mappedIndexes.length; i++) {
				String value = values[i];
				int destinationColumnIndex = _mappedIndexes[i];
				if (destinationColumnIndex > -1) {
					TableColumn2 tc = _table.getMetaData().getColumn(destinationColumnIndex);
					tableRow[destinationColumnIndex] = getConverter(tc).convertValue(value);
				}
			}
			// we manually add the added segment column
			tableRow[tableRow.length - 1] = _addedSegment;
			// The segment is written after the mapped values, so it holds the last cell even when
			// a header column maps there.
			_table.addRow(tableRow);
		}
	}

	/**
	 * String columns use the converter given to the constructor and Gender columns the shared
	 * GenderConverter; any other type throws, which ends set before the row is added.
	 */
	private TableValueConverter getConverter(TableColumn2 column) {
		TableValueConverter converter = null;
		if (column.getType().equals(String.class)) {
			converter = _stringConverter;
		}
		else if (column.getType().equals(Gender.class)) {
			converter = GenderConverter.INSTANCE;
		}
		if (converter == null) {
			throw new UnsupportedOperationException("No converter for class "+column.getType());
		}
		return converter;
	}
}
