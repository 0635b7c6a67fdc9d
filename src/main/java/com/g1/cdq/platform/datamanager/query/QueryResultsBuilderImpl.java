/*
 * Buffers query rows in memory as maps from output column name to value, with a parallel list of
 * segment types, and hands out cursors over them. Each row must be bracketed by beginResult and
 * endResult so both lists keep the same length.
 */
package com.g1.cdq.platform.datamanager.query;

import com.g1.cdq.platform.datamanager.QueryResults;
import com.g1.cdq.platform.datamanager.QuerySpi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryResultsBuilderImpl implements QueryResultsBuilder {

	private QuerySpi _querySpi;

	private List<Map> _results = new ArrayList<Map>();

	private List<String> _segmentTypes = new ArrayList<String>();

	private Map _lastRecord;

	/**
	 * endResult doesn't clear this, so a row without a setSegmentType call gets the previous row's
	 * type.
	 */
	private String _lastSegmentType;

	private class QueryResultsImpl implements QueryResults {

		/**
		 * Starts before the first row, so with no rows the first nextResult returns false.
		 */
		private int _currentRecordIndex = -1;

		private Map _currentRecord;

		private String _currentSegmentType;

		public boolean nextResult() {
			_currentRecordIndex++;
			if (_currentRecordIndex >= _results.size()) {
				return false;
			}

			_currentRecord = _results.get(_currentRecordIndex);
			_currentSegmentType = _segmentTypes.get(_currentRecordIndex);

			return true;
		}

		public Object getValue(String name) {
			return _currentRecord.get(name);
		}

		public String getSegmentType() {
			return _currentSegmentType;
		}
	}

	public QueryResultsBuilderImpl(QuerySpi qs) {
		_querySpi = qs;
	}

	public void beginResult() {
		_lastRecord = new HashMap();
		_results.add(_lastRecord);
	}

	public void setColumn(int column, Object value) {
		_lastRecord.put(_querySpi.getOutputColumnName(column), value);
	}

	public void setSegmentType(String segmentType) {
		_lastSegmentType = segmentType;
	}

	public void endResult() {
		_segmentTypes.add(_lastSegmentType);
	}

	public QueryResults getQueryResults() {
		return new QueryResultsImpl();
	}
}
