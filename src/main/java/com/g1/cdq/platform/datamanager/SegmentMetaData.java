package com.g1.cdq.platform.datamanager;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes the meta data for a named segment in the shared or user database. Segments describe the tables
 * that belong to a particular group of tables.
 */
public class SegmentMetaData
{
	private String      _segmentName;
	/**
	 * Table names in insertion order; duplicates are kept and null is accepted, so getTableCount
	 * counts every addTable call.
	 */
	private List        _tables;

	/**
	 * Creates a new segment meta data object.
	 *
	 * @param segmentName   The name of the segment.
	 */
	public SegmentMetaData(
		String segmentName )
	{
		_segmentName = segmentName;

		_tables = new ArrayList();
	}

	/**
	 * Gets the name of the segment.
	 *
	 * @return The name of the segment.
	 */
	public String getSegmentName()
	{
		return _segmentName;
	}

	/**
	 * Gets the number of tables belonging to the segment.
	 *
	 * @return The number of tables.
	 */
	public int getTableCount()
	{
		return _tables.size();
	}

	/**
	 * Gets the name of the table at the specified index.
	 *
	 * @param table The index of the table to retrieve the name for.
	 *
	 * @return The name of the table.
	 */
	public String getTableName(
		int table )
	{
		// Throws IndexOutOfBoundsException outside 0 to getTableCount() - 1.
		return (String)_tables.get(table);
	}

	/**
	 * Defines a table that belongs to the segment.
	 *
	 * @param tableName The name of the table.
	 */
	public void addTable(
		String tableName )
	{
		_tables.add(tableName);
	}
}
