package com.g1.cdq.platform.tablemanager.impl2;

import com.g1.cdq.platform.tablemanager.TableMetaData;
import com.g1.cdq.platform.tablemanager.TableRowFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Holds a copy of the rows sorted by the index columns, compared in order. Binary search in
 * findRows and insertRow only works while that order holds, so rebuild() must follow setRowData().
 */
public class Index
{
  /**
   * Per instance and mutable; only its iterator is ever handed out.
   */
  private List<Object[]> EMPTY_LIST = new ArrayList<Object[]>();
  private List<Object[]> _rowData = new ArrayList<Object[]>();
  private TableMetaData _metaData;
  private List<IndexColumn> _indexColumns;

  public Index(TableMetaData metaData)
  {
    _metaData = metaData;
    _indexColumns = new ArrayList<IndexColumn>();
  }

  /**
   * Creates a new Index instance that only contains rows from this Index for
   * which the given filter returns true.
   */
  public Index copy(TableRowFilter filter)
  {
    Index newIndex = new Index(_metaData);
    // Shares the column definitions, but the row list is a separate filtered copy.
    newIndex._indexColumns.addAll(_indexColumns);
    newIndex._rowData = new ArrayList<Object[]>();
    for (Object[] oldRow : _rowData)
    {
      if (filter.accept(oldRow))
      {
        newIndex._rowData.add(oldRow);
      }
    }
    return newIndex;
  }

  public void setRowData(List<Object[]> rowData)
  {
    _rowData = new ArrayList<Object[]>(rowData);
  }

  public void insertRow(Object[] row)
  {
    // Insert the row into the appropriate place in the index
    // Binary search to find the new row in _rowData
    Comparator indexComparator = new IndexComparator(_indexColumns.size());
    // Compares on every index column. An index with no columns makes all rows equal, so the row is
    // added at the end.
    int searchResult = Collections.binarySearch(_rowData, row, indexComparator);
    int insertionPoint = 0;
    if (searchResult < 0)
    {
      // A negative result encodes the insertion point as -(point) - 1; for example, -3 means
      // position 2.
      insertionPoint = -searchResult - 1;
    }
    else
    {
      // Advance to the first position with a higher index sort value.
      int indexSize = _rowData.size();
      // binarySearch may land on any of several equal rows, so the scan moves past all of them and
      // equal rows stay in insertion order.
      searchResult++;
      while (searchResult < indexSize &&
             indexComparator.compare(_rowData.get(searchResult), row) == 0)
      {
        searchResult++;
      }
      insertionPoint = searchResult;
    }
    _rowData.add(insertionPoint, row);
  }

  public void rebuild()
  {
    // sort the rows based on the data in this index
    Comparator indexComparator = new IndexComparator(_indexColumns.size());
    Collections.sort(_rowData, indexComparator);
  }

  public void addColumn(int columnIndex, boolean isAscending)
  {
    Comparator comparator = _metaData.getColumn(columnIndex).getComparator();
    if (!isAscending)
    {
      // Reversal applies only to non-null values; nulls still sort first in both directions.
      comparator = Collections.reverseOrder(comparator);
    }
    _indexColumns.add(new IndexColumn(columnIndex, comparator));
  }

  /**
   * Executes a lookup on this index using the given set of column values or
   * index column prefixes
   * <p/>
   * The returned Iterator is an immutable view of matching elements in the
   * index.
   *
   * @param lookupKeys an array of Objects that correspond to a prefix of this
   *                   index's columns
   * @return an Iterator to the subset of rows in this index matching the given
   *         index column Object values.
   */
  public Iterator<Object[]> findRows(Object[] lookupKeys)
  {
    // Construct an appropriate lookupRow using the indexColumn information
    Object[] lookupRow = new Object[_metaData.getColumnCount()];
    // More keys than index columns throw IndexOutOfBoundsException; fewer keys select a prefix
    // match.
    for (int i = 0; i < lookupKeys.length; i++)
    {
      IndexColumn ic = _indexColumns.get(i);
      // The other cells stay null but are not compared, since the comparator stops at
      // lookupKeys.length.
      lookupRow[ic.columnIndex] = lookupKeys[i];
    }

    // Binary search comparing only the first lookupKeys.length index columns
    Comparator indexComparator = new IndexComparator(lookupKeys.length);
    // A hit may be anywhere within a run of equal rows, so both ends are found by the linear scans
    // below.
    int searchResult = Collections.binarySearch(_rowData, lookupRow, indexComparator);
    // Now advance/extend the binary search result into the larger collection
    if (searchResult < 0)
    {
      // A null key matches only rows whose value is null, because nulls compare equal.
      return EMPTY_LIST.iterator();
    }
    else
    {
      int start = searchResult;
      int end = searchResult;

      // Advance backwards to the first position with a non-matching row value
      int indexSize = _rowData.size();
      // Overshoots by one below the run, or to -1, so the increment after the loop restores the
      // first match.
      while (start >= 0 && indexComparator.compare(_rowData.get(start), lookupRow) == 0)
      {
        start--;
      }
      start++;
      // Now advance to the first position with a non-matching row value
      while (end < indexSize && indexComparator.compare(_rowData.get(end), lookupRow) == 0)
      {
        end++;
      }
      // subList is a view, so the iterator is only valid until the row list is changed by
      // insertRow.
      return Collections.unmodifiableCollection(_rowData.subList(start, end)).iterator();
    }
  }

  /**
   * Compares two values using the provided comparator, with null handling
   */
  private int compareValues(Comparator comparator, Object value1, Object value2)
  {
    int compareResult = 0;
    // Checks identity first, so two nulls compare equal and the comparator never receives null.
    if (value1 != value2)
    {
      if (value1 == null)
      {
        compareResult = -1;
      }
      else if (value2 == null)
      {
        compareResult = 1;
      }
      else
      {
        compareResult = comparator.compare(value1, value2);
      }
    }
    return compareResult;
  }

  /**
   * A comparator implementation that can be used to compare 2 different arrays
   * over a subset of this index's columns using this index's column comparator.
   * This can be used for both searching and sorting.
   */
  private class IndexComparator implements Comparator<Object[]>
  {
    private int _indexColumnCount;

    /**
     * Creates a new IndexComparator that can be used to compare 2 arrays of
     * Objects over a specified subset of this index's columns
     *
     * @param indexColumnCount the number of index columns to use in comparisons
     */
    public IndexComparator(int indexColumnCount)
    {
      _indexColumnCount = indexColumnCount;
    }

    /**
     * Compares two Object arrays, advancing from the first index column to the
     * last index column until finding a non-zero comparison result, which is
     * returned. If all the comparisons result in a zero value, then a zero
     * value is returned.
     * <p/>
     * Null values are handled specially (null values sort to the front).
     */
    public int compare(Object[] o1, Object[] o2)
    {
      int compareResult = 0;
      // Advance from the highest priority index column until you find a
      // non-zero value or all the index columns have been exhausted
      int i = 0;
      // Stops at the first column that differs; later columns break ties only.
      while (i < _indexColumnCount && compareResult == 0)
      {
        IndexColumn ic = _indexColumns.get(i);
        Object value1 = o1[ic.columnIndex];
        Object value2 = o2[ic.columnIndex];
        compareResult = compareValues(ic.columnComparator, value1, value2);
        i++;
      }
      return compareResult;
    }
  }

  private static class IndexColumn
  {
    private int columnIndex;
    private Comparator columnComparator;

    public IndexColumn(int columnIndex,
                       Comparator columnComparator)
    {
      this.columnIndex = columnIndex;
      this.columnComparator = columnComparator;
    }
  }
}
