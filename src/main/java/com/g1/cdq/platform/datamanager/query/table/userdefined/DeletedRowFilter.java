/*
 * Decides which table rows survive: accept returns false for a row that matches an entry in any
 * registered group. Each group holds rows in a TreeSet ordered only by its own key columns, so a
 * membership test compares just those cells with each column's comparator and ignores the rest.
 * Groups are checked in creation order, and the search stops at the first match.
 */
package com.g1.cdq.platform.datamanager.query.table.userdefined;

import com.g1.cdq.platform.tablemanager.TableMetaData;
import com.g1.cdq.platform.tablemanager.TableRowFilter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DeletedRowFilter implements TableRowFilter
{
	private TableMetaData _metaData;
	private List<DeletedEntryGroup> _entryGroups;
	
	public DeletedRowFilter(TableMetaData metaData) {
		_metaData = metaData;
		_entryGroups = new ArrayList<DeletedEntryGroup>();
	}

	public boolean accept(Object[] row) {
		boolean shouldDelete = false;
        Iterator<DeletedEntryGroup> iterator = _entryGroups.iterator();
		while (iterator.hasNext() && !shouldDelete) {
            DeletedEntryGroup entryGroup = iterator.next();
            shouldDelete = entryGroup.isIncluded(row);
        }
		return !shouldDelete;
	}
	
	public DeletedEntryGroup createEntryGroup(List<Integer> columnIndexes) {
		DeletedEntryGroup entryGroup = new DeletedEntryGroup(columnIndexes);
		_entryGroups.add(entryGroup);
		return entryGroup;
	}
	
	public class DeletedEntryGroup {
		private List<Integer> _columnIndexes;
		private Set<Object[]> _entries;
		
		private DeletedEntryGroup(List<Integer> columnIndexes) {
			_columnIndexes = columnIndexes;
			// With key columns [0, 2], rows {a, x, b} and {a, y, b} compare equal, so a stored
			// entry finds either row and only one of the two can be stored.
			_entries = new TreeSet<Object[]>(new EntryComparator());
		}
		
		public boolean isIncluded(Object[] row) {
            return _entries.contains(row);
		}
		
		public void addEntry(Object[] values) {
			// Entries must span every table column because the comparator reads cells at table
			// indexes.
			if (values.length != _metaData.getColumnCount()) {
				throw new IllegalArgumentException("Size of entry row must match number of table columns");
			}
			_entries.add(values);
		}

        private class EntryComparator implements Comparator<Object[]> {

            public int compare(Object[] entry1, Object[] entry2) {
                int result = 0;
                Object value1 = null;
                Object value2 = null;
                for (int i = 0; i < _columnIndexes.size() && result == 0; i++) {
                    int columnIndex = _columnIndexes.get(i);
                    value1 = entry1[columnIndex];
                    value2 = entry2[columnIndex];
                    // Null sorts before any non-null value and two nulls are equal, so a null key
                    // cell matches only a null.
                    if (value1 != null && value2 == null) {
                        result = 1;
                    } else if (value1 == null && value2 != null) {
                        result = -1;
                    } else if (value1 == null && value2 == null) {
                        result = 0;
                    } else {
                        // Non-null pairs use the column's own comparator, and the loop stops at
                        // the first non-zero result.
                        result = _metaData.getColumn(columnIndex).getComparator().compare(value1,value2);
                    }
                }
                return result;
            }
        }
    }
}
