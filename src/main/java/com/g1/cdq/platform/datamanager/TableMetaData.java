package com.g1.cdq.platform.datamanager;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes the meta data for a named table in the standard or user database.
 */
public class TableMetaData
{
	private String      _tableName;
	/**
	 * The three column lists are parallel: position i in each describes the same column, so they
	 * must always grow together.
	 */
	private List        _columnNames;
	private List        _columnTypes;
	/**
	 * Holds Boolean objects; isPrimaryKey unboxes them, which relies on addColumn never storing
	 * null here.
	 */
	private List        _columnKeyStatus;
	private List        _indexes;
	private List        _references;
	/**
	 * The configuration reader passes the table's "is-shared" attribute into this flag.
	 */
	private boolean     _isEnumeration;

	/**
	 * Creates a new table meta data object.
	 *
	 * @param tableName     The name of the table.
	 * @param isEnumeration Whether the table is for enumeration.
	 */
	public TableMetaData(
		String tableName,
		boolean isEnumeration )
	{
		_tableName = tableName;

		_columnNames = new ArrayList();
		_columnTypes = new ArrayList();
		_columnKeyStatus = new ArrayList();
		_indexes = new ArrayList();
		_references = new ArrayList();

		_isEnumeration = isEnumeration;
	}

	/**
	 * Gets whether the table is an enumeration table (or a regular table).
	 *
	 * @return Whether the table is an enumeration table.
	 */
	public boolean isEnumeration()
	{
		return _isEnumeration;
	}

	/**
	 * Gets the name of the table.
	 *
	 * @return The name of the table.
	 */
	public String getTableName()
	{
		return _tableName;
	}

	/**
	 * Gets the number of columns in the table.
	 *
	 * @return The number of columns in the table.
	 */
	public int getColumnCount()
	{
		return _columnNames.size();
	}

	/**
	 * Searches for a column index based on a specified column name.
	 *
	 * @param columnName The name of the column to find.
	 *
	 * @return The index of the column, or -1 if the column was not found.
	 */
	public int findColumn(
		String columnName )
	{
		// Uses equals, so the match is case-sensitive; with duplicate names the first column wins.
		return _columnNames.indexOf(columnName);
	}

	/**
	 * Gets the name of the column at the specified index.
	 *
	 * @param column The index of the column to retrieve the name for.
	 *
	 * @return The name of the column.
	 */
	public String getColumnName(
		int column )
	{
		return (String)_columnNames.get(column);
	}

	/**
	 * Gets the class of the column at the specified index.
	 *
	 * @param column The index of the column to retrieve the class for.
	 *
	 * @return The class of the column.
	 */
	public Class getColumnClass(
		int column )
	{
		return (Class)_columnTypes.get(column);
	}

	/**
	 * Determines whether the column at the specified index makes up part of the primary key of the specified table.
	 *
	 * @param column The index of the column to check for primary key membership.
	 *
	 * @return Whether the column makes up part of the primary key.
	 */
	public boolean isPrimaryKey(
		int column )
	{
		// Auto-unboxing; throws IndexOutOfBoundsException for a bad index like the other column
		// getters.
		return (Boolean)_columnKeyStatus.get(column);
	}

	/**
	 * Adds a column to the table.
	 *
	 * @param columnName    The name of the column to add.
	 * @param columnType    The type of the column.
	 * @param isPrimaryKey  Whether the column is part of the primary key.
	 */
	public void addColumn(
		String columnName,
		Class columnType,
		boolean isPrimaryKey )
	{
		// Adds to all three lists in one call so the parallel indexes stay aligned; no check for a
		// duplicate name.
		_columnNames.add(columnName);
		_columnTypes.add(columnType);
		_columnKeyStatus.add(isPrimaryKey);
	}

	/**
	 * Gets the number of indexes in the table.
	 *
	 * @return The number of indexes in the table.
	 */
	public int getIndexCount()
	{
		return _indexes.size();
	}

	/**
	 * Gets the name of the index at the specified index.
	 *
	 * @param index The index of the index to retrieve the name for.
	 *
	 * @return The name of the index.
	 */
	public String getIndexName(
		int index )
	{
		Index idx = (Index)_indexes.get(index);
		return idx.getName();
	}

	/**
	 * Gets the number of columns in the index at the specified index.
	 *
	 * @param index The index of the index to retrieve the column count for.
	 *
	 * @return The number of columns in the index.
	 */
	public int getIndexColumnCount(
		int index )
	{
		// An index with no columns added yet reports zero.
		return ((Index)_indexes.get(index)).getColumns().size();
	}

	/**
	 * Gets the name of a column in the index at the specified index, at the specified column index.
	 *
	 * @param index     The index of the index to retrieve the column name for.
	 * @param column    The index of the column, in the index, to retrieve the column name for.
	 *
	 * @return The name of the column in the index.
	 */
	public String getIndexColumn(
		int index,
		int column )
	{
		Index idx = (Index)_indexes.get(index);
		// Column names are stored as given and are not checked against the table's columns.
		return (String)idx.getColumns().get(column);
	}

	/**
	 * Creates a new index for the table.
	 *
	 * @param indexName The name of the index being added.
	 *
	 * @return The index number of the added index.
	 */
	public int addIndex(
		String indexName )
	{
		Index idx = new Index(indexName);

		_indexes.add(idx);

		// The new index is always last, so size - 1 is its number; callers pass this to
		// addIndexColumn. For example, the third index added returns 2.
		return _indexes.size() - 1;
	}

	/**
	 * Adds a new column to the specified index.
	 *
	 * @param index     The index of the index to add the column to.
	 * @param columnName The name of the column being added.
	 */
	public void addIndexColumn(
		int index,
		String columnName )
	{
		Index idx = (Index)_indexes.get(index);
		idx.addColumn(columnName);
	}

	/**
	 * Gets the number of references in the table.
	 *
	 * @return The number of references in the table.
	 */
	public int getReferenceCount()
	{
		return _references.size();
	}

	/**
	 * Gets the name of the reference at the specified index.
	 *
	 * @param refIndex  The index of the reference to retrieve the name for.
	 *
	 * @return The name of the reference.
	 */
	public String getReferenceName(
		int refIndex )
	{
		Reference ref = (Reference)_references.get(refIndex);
		return ref.getReferenceName();
	}

	/**
	 * Gets the name of the table referenced by the reference at the specified index.
	 *
	 * @param refIndex  The index of the reference to retrieve the name for.
	 *
	 * @return The name of the table that is being referenced.
	 */
	public String getReferencedTable(
		int refIndex )
	{
		Reference ref = (Reference)_references.get(refIndex);
		return ref.getToTable();
	}

	/**
	 * Gets the number of column pairs used in a reference.
	 *
	 * @param refIndex  The index of the reference to get the column pair count for.
	 *
	 * @return The number of column pairs used in the reference.
	 */
	public int getReferenceColumnPairCount(
		int refIndex )
	{
		Reference ref = (Reference)_references.get(refIndex);
		return ref.getFromColumns().size();
	}

	/**
	 * Gets the name of the "from" column from a reference that is at the specified column pair index, on the specified reference.
	 *
	 * @param refIndex  The index of the reference to retrieve the column pair name for.
	 * @param pairIndex The index of the column pair to retrieve the "from" column for.
	 *
	 * @return The name of the "from" column.
	 */
	public String getReferenceFromColumn(
		int refIndex,
		int pairIndex )
	{
		Reference ref = (Reference)_references.get(refIndex);
		return (String)ref.getFromColumns().get(pairIndex);
	}

	/**
	 * Gets the name of the "to" column from a reference that is at the specified column pair index, on the specified reference.
	 *
	 * @param refIndex  The index of the reference to retrieve the column pair name for.
	 * @param pairIndex The index of the column pair to retrieve the "to" column for.
	 *
	 * @return The name of the "to" column.
	 */
	public String getReferenceToColumn(
		int refIndex,
		int pairIndex )
	{
		Reference ref = (Reference)_references.get(refIndex);
		return (String)ref.getToColumns().get(pairIndex);
	}

	/**
	 * Creates a new reference for the table.
	 *
	 * @param referenceName The name of the reference being added.
	 * @param referencedTable The name of the table that is being referenced by this reference.
	 *
	 * @return The index of the added reference.
	 */
	public int addReference(
		String referenceName,
		String referencedTable )
	{
		Reference ref = new Reference(referenceName, referencedTable);

		_references.add(ref);

		// Same scheme as addIndex: the returned number is the position of the new reference.
		return _references.size() - 1;
	}

	/**
	 * Adds a new column pair to the specified reference.
	 *
	 * @param refIndex  The index of the reference to add the column pair to.
	 * @param fromColumn The name of the "from" column of the pair.
	 * @param toColumn The name of the "to" column of the pair.
	 */
	public void addReferenceColumnPair(
		int refIndex,
		String fromColumn,
		String toColumn )
	{
		Reference ref = (Reference)_references.get(refIndex);
		// The pair goes to both lists at once, so the "from" and "to" lists always stay the same
		// length and getReferenceColumnPairCount can use either.
		ref.addColumnPair(fromColumn, toColumn);
	}

	//
	// Defines an index that is defined for a table.
	//
	private static class Index
	{
		private String  name;
		private List    columns;

		/**
		 * Creates a new index object with the specified name.
		 *
		 * @param name  The name of the index.
		 */
		Index(
		    String name )
		{
		    this.columns = new ArrayList();
		    this.name = name;
		}

		/**
		 * Gets the name of the index.
		 *
		 * @return The name of the index.
		 */
		String getName()
		{
		    return name;
		}

		/**
		 * Adds a column to the index.
		 *
		 * @param column The name of the column to add to the index.
		 */
		void addColumn(
		    String column )
		{
		    columns.add(column);
		}

		/**
		 * Gets a list of all the column names that are part of the index.
		 *
		 * @return A list of column names.
		 */
		List getColumns()
		{
		    // Returns the live list, not a copy; only TableMetaData sees it.
		    return columns;
		}
	}

	//
	// Defines a reference that is defined for a table.
	//
	private static class Reference
	{
		private String  refName;
		private String  toTable;
		private List    fromColumns;
		private List    toColumns;

		/**
		 * Creates a new reference object with the specified name, and a specified table that it references.
		 *
		 * @param refName The name of the reference.
		 * @param toTable The table being referenced.
		 */
		Reference(
		    String refName,
		    String toTable )
		{
		    this.fromColumns = new ArrayList();
		    this.toColumns = new ArrayList();
		    this.refName = refName;
		    this.toTable = toTable;
		}

		/**
		 * Gets the name of the reference.
		 *
		 * @return The name of the reference.
		 */
		String getReferenceName()
		{
		    return refName;
		}

		/**
		 * Gets the name of the table being referenced.
		 *
		 * @return The name of the table being referenced.
		 */
		String getToTable()
		{
		    return toTable;
		}

		/**
		 * Adds a column pair to the reference.
		 *
		 * @param fromColumn The "from" column of the pair.
		 * @param toColumn The "to" column of the pair.
		 */
		void addColumnPair(
		    String fromColumn,
		    String toColumn )
		{
		    // Both lists grow together so position i in each forms one pair.
		    fromColumns.add(fromColumn);
		    toColumns.add(toColumn);
		}

		/**
		 * Gets a list of all the "from" columns in the column pairs that are part of the reference.
		 *
		 * @return A list of "from" columns in the column pairs.
		 */
		List getFromColumns()
		{
		    return fromColumns;
		}

		/**
		 * Gets a list of all the "to" columns in the column pairs that are part of the reference.
		 *
		 * @return A list of "to" columns in the column pairs.
		 */
		List getToColumns()
		{
		    return toColumns;
		}
	}
}
