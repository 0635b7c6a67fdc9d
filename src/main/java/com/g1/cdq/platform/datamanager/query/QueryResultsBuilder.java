/*
 * Collects rows one at a time: begin, set columns and segment type, end, then read.
 */
package com.g1.cdq.platform.datamanager.query;

import com.g1.cdq.platform.datamanager.QueryResults;

public interface QueryResultsBuilder {

	void beginResult();

	void setColumn(int position, Object value);

	void setSegmentType(String segmentType);

	void endResult();

	QueryResults getQueryResults();
}
