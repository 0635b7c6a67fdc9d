/*
 * Names a user-defined type and its segment type, and holds an ordered list of table mappings.
 * addTableMapping builds each mapping, so mismatched column lists throw IllegalArgumentException
 * there and nothing is added. getMapping takes an index from 0 to getMappingCount() minus one.
 */
package com.g1.cdq.platform.datamanager.query.table.userdefined;

import java.util.ArrayList;
import java.util.List;

public class UserDefinedTableType
{
	private String _userDefinedType;
	private String _segmentType;
	private List<UserDefinedTableMapping> _tableMappings;
	
	public UserDefinedTableType(String userDefinedType, String segmentType) {
		_segmentType = segmentType;
		_userDefinedType = userDefinedType;
		_tableMappings = new ArrayList<UserDefinedTableMapping>();
	}
	
	public String getSegmentType() {
		return _segmentType;
	}
	
	public String getUserDefinedType() {
		return _userDefinedType;
	}
	
	public void addTableMapping(String destinationTable, List<String> userDefinedColumns, List<String> destinationColumns) {
		_tableMappings.add(new UserDefinedTableMapping(destinationTable, userDefinedColumns, destinationColumns));
	}
	
	public int getMappingCount() {
		return _tableMappings.size();
	}
	
	public UserDefinedTableMapping getMapping(int mapping) {
		return _tableMappings.get(mapping);
	}
}
