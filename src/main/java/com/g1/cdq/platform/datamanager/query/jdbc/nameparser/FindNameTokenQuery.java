package com.g1.cdq.platform.datamanager.query.jdbc.nameparser;

import com.g1.cdq.platform.datamanager.query.QueryResultsBuilder;
import com.g1.cdq.platform.datamanager.query.jdbc.AbstractQueryStrategy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Query for finding if the given text is a recognizable name for any name part
 */
public class FindNameTokenQuery extends AbstractQueryStrategy {

	/**
	 * Column 2 is rank and column 3 the segment type. The rank descending order makes the first
	 * row seen per type its highest rank.
	 */
	private static final String SQL = "SELECT npt.TOKEN_TEXT, ds.rank, seg.TYPE "
			+ "from NP_TOKEN npt INNER JOIN DATA_SEGMENT seg ON npt.SEGMENT_ID = seg.ID "
			+ " INNER JOIN DATASET ds ON seg.DATASET_ID = ds.ID "
			+ " WHERE npt.token_text = ? "
			+ "ORDER BY ds.RANK DESC";

	@Override
	public int getInputParameterCount() {
		return 1;
	}

	@Override
	public String getInputParameterName(int paramIndex) {
		return "TokenText";
	}

	@Override
	public int getInputParameterPosition(int paramIndex) {
		return 1;
	}

	@Override
	public String getOutputColumnName(int columnIndex) {
		// Single output column, so the index is ignored.
		return "TokenText";
	}

	@Override
	public String getSql() {
		return SQL;
	}

	@Override
	public void buildResults(QueryResultsBuilder bld, ResultSet rs) throws SQLException {

		// Keep track of highest rank of each segment type
		Map<String, Integer> segmentMaxRanks = new HashMap<>();

		// Loop over results and add a new result
		// for each row with the highest rank for
		// its segment type.
		while (rs.next()) {
			String value = rs.getString(1);
			// getInt returns 0 for a SQL NULL rank.
			int rank = rs.getInt(2);
			String segmentType = rs.getString(3);
			
			// See if we've seen this segment yet
			Integer currentMax = segmentMaxRanks.get(segmentType);

			// Skip the row if its rank differs
			// from the max for this segment
			if (currentMax != null && currentMax != rank) {
				continue;
			}

			// Set the current row as a result
			bld.beginResult();
			bld.setColumn(0, value);
			bld.setSegmentType(segmentType);
			bld.endResult();
			
			// Add to map if we haven't seen it yet
			if (currentMax == null) {
				// Only the first, highest-ranked row per type records the max, and later rows are
				// checked against it.
				segmentMaxRanks.put(segmentType, rank);
			}
		}
	}

}
