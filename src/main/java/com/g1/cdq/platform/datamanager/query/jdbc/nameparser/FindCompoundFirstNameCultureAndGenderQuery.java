package com.g1.cdq.platform.datamanager.query.jdbc.nameparser;

import com.g1.cdq.platform.datamanager.query.QueryResultsBuilder;
import com.g1.cdq.platform.datamanager.query.jdbc.AbstractQueryStrategy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Looks up a compound first name and reports, per culture, a gender from the highest-ranked
 * dataset only, tagged as segment type CFN.
 */
public class FindCompoundFirstNameCultureAndGenderQuery extends AbstractQueryStrategy {

	/**
	 * Column 4 (rank) drives buildResults, so the rank descending order must stay; the fifth
	 * column is never read.
	 */
	private static final String SQL = "SELECT cfn.NAME_TEXT, c.CULTURE_NAME, g.GENDER_NAME, ds.rank, seg.ID  "
			+ "FROM COMPOUND_FIRST_NAMES cfn INNER JOIN CULTURE c ON (cfn.CULTURE_ID = c.ID)  "
			+ "INNER JOIN GENDER g ON (cfn.GENDER_ID = g.ID)  "
			+ "INNER JOIN DATA_SEGMENT seg ON (cfn.SEGMENT_ID = seg.ID)  "
			+ "INNER JOIN DATASET ds ON (seg.DATASET_ID = ds.ID)  " + "WHERE cfn.NAME_TEXT = ? " + "ORDER BY ds.rank DESC";

	/**
	 * Indexed by output column: 0 name, 1 culture, 2 gender code.
	 */
	private static final String[] outputColumns = new String[] { "CompoundFirstName", "Culture", "Gender" };

	@Override
	public int getInputParameterCount() {
		return 1;
	}

	@Override
	public String getInputParameterName(int paramIndex) {
		return "CompoundFirstName";
	}

	@Override
	public int getInputParameterPosition(int paramIndex) {
		// Only one parameter in this query
		return 1;
	}

	@Override
	public String getSql() {
		return SQL;
	}

	@Override
	public String getOutputColumnName(int columnIndex) {
		return outputColumns[columnIndex];
	}

	@Override
	public void buildResults(QueryResultsBuilder builder, ResultSet rs) throws SQLException {

		// Store cultures across multiple matching rows
		Map<String, CultureGender> cultureMap = new HashMap<String, CultureGender>();

		// Starting below any real rank lets the first row always enter the loop.
		int lastRank = -1;
		int currentRank = -1;
		String firstName = null;

		// Gather results from all rows that have the highest ranking
		while (rs.next() && (currentRank = rs.getInt(4)) >= lastRank) {
			firstName = rs.getString(1);
			String cultureName = rs.getString(2);
			String genderName = rs.getString(3);
			// Rows are sorted by descending rank, so the first lower ranked row ends the loop
			lastRank = currentRank;

			// See if we have a result for a culture,
			// if not create a new result
			CultureGender cg = cultureMap.get(cultureName);
			// One entry per culture, so several rows for one culture merge their genders.
			if (cg == null) {
				cg = new CultureGender();
				cultureMap.put(cultureName, cg);
			}

			// See if this culture/gender is for male or female
			char genderFirstChar = Character.toUpperCase(genderName.charAt(0));
			// Only the first letter counts, in either case. Any letter other than F or M sets both
			// flags.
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

			// Get next first name,culture result
			Map.Entry<String, CultureGender> entry = iterator.next();
			// Map iteration order is not fixed, so the order of cultures in the output is not
			// fixed either.
			String cultureName = entry.getKey();
			CultureGender cg = entry.getValue();

			// Write the result
			builder.beginResult();
			// Every result gets the name from the last row read, since all matched rows share the
			// queried text.
			builder.setColumn(0, firstName);
			builder.setColumn(1, cultureName);
			// F and M rows for one culture give A. Example: rows F and M for the same culture
			// write A.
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
			builder.setSegmentType("CFN");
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
