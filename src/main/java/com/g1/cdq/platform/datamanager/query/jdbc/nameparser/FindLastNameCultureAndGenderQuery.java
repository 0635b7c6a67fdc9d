package com.g1.cdq.platform.datamanager.query.jdbc.nameparser;

import com.g1.cdq.platform.datamanager.query.QueryResultsBuilder;
import com.g1.cdq.platform.datamanager.query.jdbc.AbstractQueryStrategy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FindLastNameCultureAndGenderQuery extends AbstractQueryStrategy {

	/**
	 * Returns only four columns, with rank as column 4, which buildResults reads. The order must
	 * stay rank descending.
	 */
	private static final String SQL = "SELECT npt.TOKEN_TEXT, c.CULTURE_NAME, g.GENDER_NAME, ds.rank  "
			+ "FROM NP_TOKEN npt INNER JOIN LAST_NAMES ln ON (npt.SEGMENT_ID = ln.SEGMENT_ID and npt.ID = ln.NAME_ID)  "
			+ "INNER JOIN CULTURE c ON (ln.CULTURE_ID = c.ID)  "
			+ "INNER JOIN GENDER g ON (ln.GENDER_ID = g.ID)  "
			+ "INNER JOIN DATA_SEGMENT seg ON (npt.SEGMENT_ID = seg.ID)  "
			+ "INNER JOIN DATASET ds ON (seg.DATASET_ID = ds.ID)  " 
			+ "WHERE npt.TOKEN_TEXT = ? "
			+ "ORDER BY ds.rank DESC";

	/**
	 * Indexed by output column: 0 name, 1 culture, 2 gender code.
	 */
	private static final String[] outputColumns = new String[] { "LastName", "Culture", "Gender" };

	@Override
	public int getInputParameterCount() {
		return 1;
	}

	@Override
	public String getInputParameterName(int paramIndex) {
		return "LastName";
	}

	@Override
	public int getInputParameterPosition(int paramIndex) {
		// Only one parameter in this query
		return 1;
	}

	@Override
	public String getOutputColumnName(int columnIndex) {
		return outputColumns[columnIndex];
	}

	@Override
	public String getSql() {
		return SQL;
	}

	@Override
	public void buildResults(QueryResultsBuilder builder, ResultSet rs) throws SQLException {

		// Store cultures across multiple matching rows
		Map<String, CultureGender> cultureMap = new HashMap<String, CultureGender>();

		// Starting below any real rank lets the first row always enter the loop.
		int lastRank = -1;
		int currentRank = -1;
		String lastName = null;

		// Gather results from all rows that have the same highest ranking
		while (rs.next() && (currentRank = rs.getInt(4)) >= lastRank) {
			lastName = rs.getString(1);
			String cultureName = rs.getString(2);
			String genderName = rs.getString(3);
			// Rows are sorted by descending rank, so the first lower ranked row ends the loop
			lastRank = currentRank;

			// See if we have a result for a culture,
			// if not create a new result
			CultureGender cg = cultureMap.get(cultureName);
			// One entry per culture, so rows sharing a culture merge their genders.
			if (cg == null) {
				cg = new CultureGender();
				cultureMap.put(cultureName, cg);
			}

			// See if this culture/gender is for male or female
			char genderFirstChar = Character.toUpperCase(genderName.charAt(0));
			// Only the first letter counts, in either case. Anything not F or M sets both flags.
			switch (genderFirstChar) {
			case 'F':
				cg.isFemale = true;
				break;
			case 'M':
				cg.isMale = true;
				break;
			case 'N':
			case 'U':
			case 'B':
			default:
				cg.isMale = true;
				cg.isFemale = true;
			}
		}
		
		
		// Write a result for each culture
		for (Iterator<Map.Entry<String, CultureGender>> iterator = cultureMap.entrySet().iterator(); iterator.hasNext();) {
			// Get the next last name,culture result
			Map.Entry<String, CultureGender> entry = iterator.next();
			// HashMap order is not fixed, so the output order of cultures is not fixed.
			String cultureName = entry.getKey();
			CultureGender cg = entry.getValue();

			// Write the result
			builder.beginResult();
			// Every result gets the token from the last row read; all rows matched the same text.
			builder.setColumn(0, lastName);
			builder.setColumn(1, cultureName);
			// A mix of F and M rows for one culture gives A.
			if (cg.isMale && cg.isFemale) {
				builder.setColumn(2, "A");
			}
			else if (cg.isMale) {
				builder.setColumn(2, "M");
			} else {
				// Reached only when isFemale alone was set.
				builder.setColumn(2, "F");
			}

			// Set the segment type so caller can determine where this came from
			builder.setSegmentType("LN");
			builder.endResult();
		}
	}

	// Simple class for holding gender info during assingning
	// properties along the way then writing at the end
	private static class CultureGender {
		boolean isMale = false;
		boolean isFemale = false;
	}

}
