/*
 * Collects rows that identify table rows to delete, feeding them to a DeletedRowFilter instead of
 * the table. Each accepted header maps header positions to table column indexes and opens a new
 * entry group keyed on the matched columns. Each following row is converted by column type and
 * added to that group, so rows belong to the latest header. setColumns must run before set, which
 * reads the index array and group it sets.
 */
package com.g1.cdq.platform.datamanager.query.table.userdefined;

import com.g1.cdq.platform.datamanager.Gender;
import com.g1.cdq.platform.datamanager.dao.table.GenderConverter;
import com.g1.cdq.platform.datamanager.dao.table.TableValueConverter;
import com.g1.cdq.platform.tablemanager.Table2;
import com.g1.cdq.platform.tablemanager.TableColumn2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeletedRecordStorer implements RecordStorer
{
	private static final Log log = LogFactory.getLog(DeletedRecordStorer.class);
    private TableValueConverter _stringConverter;
    private Table2 _table;
    private DeletedRowFilter _rowFilter;
    private Map<String, String> _userDefinedColumns;
    private int[] _mappedIndexes;
    private DeletedRowFilter.DeletedEntryGroup _currentEntryGroup;

	public DeletedRecordStorer(Table2 table, UserDefinedTableMapping tableMapping, DeletedRowFilter rowFilter, TableValueConverter stringConverter) {
		_table = table;
        _rowFilter = rowFilter;
        _stringConverter = stringConverter;
        _userDefinedColumns = new HashMap<String, String>();
        for (int i = 0; i < tableMapping.getColumnCount(); i++) {
			_userDefinedColumns.put(tableMapping.getUserDefinedColumn(i), tableMapping.getDestinationColumn(i));
		}
	}

	/**
	 * Rejects only a header that names none of the mapped columns, whose entry group would have no
	 * key and so match every row. Each accepted header registers a new entry group with the filter.
	 */
	public boolean setColumns(String[] columnNames) {
		// TODO Validate that the number and names match up
		_mappedIndexes = new int[columnNames.length]; 
		Arrays.fill(_mappedIndexes, -1);
        // Every matched table index, in header order, becomes a key column of the new group; a
        // name matching two table columns contributes both, though the index array keeps only the
        // later one.
        List<Integer> usedTableColumnIndexes = new ArrayList<Integer>();
		for (int i = 0; i < columnNames.length; i++) {
			String destinationColumnName = _userDefinedColumns.get(columnNames[i]);
			for (int j = 0; destinationColumnName != null && j < _table.getMetaData().getColumnCount(); j++) {
                TableColumn2 tableColumn = _table.getMetaData().getColumn(j);
				if (tableColumn.getName().equalsIgnoreCase(destinationColumnName)) {
					_mappedIndexes[i] = j;
                    usedTableColumnIndexes.add(j);
				}
			}
		}
        if (usedTableColumnIndexes.isEmpty()) {
            return false;
        }
        // The new group becomes the current one; earlier groups stay registered with the filter
        // but receive no more rows.
        _currentEntryGroup = _rowFilter.createEntryGroup(usedTableColumnIndexes);
		return true;
	}

	public void set(String[] values) {
		// A row whose length differs from the header is logged and dropped.
		if (values.length != _mappedIndexes.length) {
			log.error("Row values " + Arrays.toString(values) + " are not consistent with the declared table header length (" + _mappedIndexes.length + "). Row will be ignored.");
		}
		else {
			// addEntry requires this row to be as long as the table's column count, since the
			// group's comparator reads cells by table index.
			Object[] row = _table.createRow();
			for (int i = 0; i < _mappedIndexes.length; i++) {
				String value = values[i];
				int destinationColumnIndex = _mappedIndexes[i];
				if (destinationColumnIndex > -1) {
                    TableColumn2 tc = _table.getMetaData().getColumn(destinationColumnIndex);
					row[destinationColumnIndex] = getConverter(tc).convertValue(value);
				}
			}
			// A row equal on every key column to an existing entry is not added again, because the
			// group stores entries in a sorted set.
			_currentEntryGroup.addEntry(row);
		}
	}
	
	/**
	 * String columns use the converter given to the constructor and Gender columns the shared
	 * GenderConverter; any other type throws before the row reaches the group.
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
