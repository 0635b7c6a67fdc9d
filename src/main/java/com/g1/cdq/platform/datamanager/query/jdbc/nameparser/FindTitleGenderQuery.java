package com.g1.cdq.platform.datamanager.query.jdbc.nameparser;

import com.g1.cdq.platform.datamanager.query.QueryResultsBuilder;
import com.g1.cdq.platform.datamanager.query.jdbc.AbstractQueryStrategy;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FindTitleGenderQuery extends AbstractQueryStrategy {

	/**
	 * buildResults reads rank from column 3, so the order must stay rank descending.
	 */
	private static final String SQL = "SELECT npt.TOKEN_TEXT, g.GENDER_NAME, ds.rank  "
			+ "FROM NP_TOKEN npt INNER JOIN TITLES t ON (npt.SEGMENT_ID = t.SEGMENT_ID and npt.ID = t.TITLE_ID)  "
			+ "INNER JOIN GENDER g ON t.GENDER_ID = g.ID  "
			+ "INNER JOIN DATA_SEGMENT seg ON (t.SEGMENT_ID = seg.ID)  "
			+ "INNER JOIN DATASET ds ON (seg.DATASET_ID = ds.ID)  "
			+ "WHERE npt.TOKEN_TEXT = ? " + "ORDER BY ds.rank DESC";

	/**
	 * Indexed by output column: 0 title, 1 gender code.
	 */
	private static final String[] columnNames = new String[] { "Title", "Gender" };

	@Override
	public int getInputParameterCount() {
		return 1;
	}

	@Override
	public String getInputParameterName(int paramIndex) {
		return "Title";
	}

	@Override
	public int getInputParameterPosition(int paramIndex) {
		// Only one parameter in this query
		return 1;
	}

	@Override
	public String getOutputColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}

	@Override
	public String getSql() {
		return SQL;
	}

	@Override
	public void buildResults(QueryResultsBuilder builder, ResultSet rs) throws SQLException {
		// Collects the genders of all rows with the highest rank
		// and marks the result as A if there are any conflicts.
		boolean isMale = false;
		// Unlike the culture queries, genders from all cultures fold into one result.
		boolean isFemale = false;

		String title = null;

		// Starting below any real rank lets the first row always enter the loop.
		int lastRank = -1;
		int currentRank = -1;

		// The first row ranked below the previous one stops the loop. Example: ranks 6, 6, 1 use
		// only the two rank-6 rows.
		while (rs.next() && (currentRank = rs.getInt(3)) >= lastRank) {
			title = rs.getString(1);

			String gender = rs.getString(2);
			// Rows are sorted by descending rank, so the first
			// lower ranked row ends the loop
			lastRank = currentRank;

			// Only the first letter counts, in either case. Anything not F or M sets both flags.
			char genderFirstChar = Character.toUpperCase(gender.charAt(0));
			switch (genderFirstChar) {
			case 'F':
				isFemale = true;
				break;
			case 'M':
				isMale = true;
				break;
			case 'N':
			case 'U':
			case 'B':
			default:
				isFemale = true;
				isMale = true;
			}
		}

		// No row matched, so the token is no title and no result is written.
		if (title == null) {
			return;
		}

		// Write the result
		builder.beginResult();
		// The title comes from the last row read.
		builder.setColumn(0, title);
		if (isMale && isFemale) {
			builder.setColumn(1, "A"); // Ambigous
		} else if (isMale) {
			builder.setColumn(1, "M");
		} else {
			builder.setColumn(1, "F");
		}
		builder.setSegmentType("TI");
		builder.endResult();
	}
}
