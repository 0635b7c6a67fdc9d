/*
 * Pairs user-defined column names with destination table column names by position for one
 * destination table, so index i of both lists describes one column pair. Only code in this package
 * can build one. The constructor refuses lists of different sizes and copies both, so later
 * changes to the caller's lists do not reach the mapping.
 */
package com.g1.cdq.platform.datamanager.query.table.userdefined;

import java.util.ArrayList;
import java.util.List;

public class UserDefinedTableMapping
{
	private String _destinationTable;
	private List<String> _userDefinedColumns;
	private List<String> _destinationTableColumns;
	
	UserDefinedTableMapping(String destinationTable, List<String> userDefinedColumns, List<String> destinationTableColumns) {
		if (userDefinedColumns.size() != destinationTableColumns.size()) {
			throw new IllegalArgumentException("User defined columns and destination columns must be consistent");
		}
		_destinationTable = destinationTable;
		_userDefinedColumns = new ArrayList<String>(userDefinedColumns);
		_destinationTableColumns = new ArrayList<String>(destinationTableColumns);
	}

	public String getDestinationTable() {
		return _destinationTable;
	}
	
	public int getColumnCount() {
		return _userDefinedColumns.size();
	}
	
	public String getUserDefinedColumn(int column) {
		return _userDefinedColumns.get(column);
	}
	
	public String getDestinationColumn(int column) {
		return _destinationTableColumns.get(column);
	}
}
