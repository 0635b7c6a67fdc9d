/*
 * Binds the variant search to first-name tables, with a compound first-name table as fallback. It
 * adds optional culture (1) and gender (2) parameters that feed the filter it always returns.
 * Because that filter is never null, the parent always drops the searched name from its own
 * variants.
 */
package com.g1.cdq.platform.datamanager.query.table.namevariant;

import com.g1.cdq.platform.datamanager.Gender;

import java.util.Set;

public class FindFirstNameVariants
	extends AbstractFindNameVariantsQuerySpi
{
	private static final String TABLE_NAME = "FIRST_NAME_VARIATIONS";
	private static final String INDEX_NAME = "IDX_FIRST_NAME_VARIATION";
	private static final String CULTURE_TABLE_NAME = "FIRST_NAMES";
	private static final String CULTURE_INDEX_NAME = "IDX_FIRST_NAME_CULTURE";
	private static final String COMPOUND_CULTURE_TABLE_NAME = "COMPOUND_FIRST_NAMES";
	private static final String COMPOUND_CULTURE_INDEX_NAME = 
		"IDX_COMPOUND_FIRST_NAME_CULTURE";

	/**
	 * Index order matches setParameter: the parent handles 0 and 3, and doSetParameter handles 1
	 * and 2.
	 */
	private static final String[] INPUT_PARAM_NAMES =
		new String[] {"FromName", "Culture", "Gender", "WritingSystems"};
	private static final Class[] INPUT_PARAM_TYPES =
		new Class[] {String.class, String.class, Gender.class, Set.class};

	private String _culture;
	private Gender _gender;

	private CultureGenderFilter _filter = new MyCultureGenderFilter();

	@Override
	protected String getTableName()
	{
		return TABLE_NAME;
	}

	@Override
	protected String getIndexName()
	{
		return INDEX_NAME;
	}

	@Override
	protected String getSegmentType()
	{
		return "FN";
	}

	@Override
	protected String getCultureTableName()
	{
		return CULTURE_TABLE_NAME;
	}

	@Override
	protected String getCultureIndexName()
	{
		return CULTURE_INDEX_NAME;
	}

	@Override
	protected String getCompoundCultureTableName()
	{
		return COMPOUND_CULTURE_TABLE_NAME;
	}

	@Override
	protected String getCompoundCultureIndexName()
	{
		return COMPOUND_CULTURE_INDEX_NAME;
	}

	@Override
	public int getParameterCount()
	{
		return INPUT_PARAM_NAMES.length;
	}

	@Override
	public String getParameterName(int param)
	{
		return INPUT_PARAM_NAMES[param];
	}

	@Override
	public Class getParameterType(int param)
	{
		return INPUT_PARAM_TYPES[param];
	}

	/**
	 * Only the parent's indexes 0 and 3 are required; culture and gender may be left null.
	 */
	@Override
	protected boolean doIsParameterRequired(int param)
	{
		return false;
	}

	@Override
	protected void doSetParameter(int param, Object value)
	{
		// Indexes 0 and 3 fall through untouched, since the parent has already stored them.
		switch (param)
		{
			case 1:
				_culture = (String)value;
				break;

			case 2:
				_gender = (Gender)value;
				break;
		}
	}

	@Override
	protected CultureGenderFilter getCultureGenderFilter()
	{
		return _filter;
	}

	/**
	 * Inner class, so each call reads the current _culture and _gender.
	 */
	private class MyCultureGenderFilter
		implements CultureGenderFilter
	{
		@Override
		public boolean accept(String culture, Gender g)
		{
			// A null culture matches any row; otherwise the two are compared ignoring case.
			boolean isCultureMatch = _culture == null ||
				_culture.equalsIgnoreCase(culture);

			// Null, UNKNOWN, NEUTRAL and AMBIGUOUS accept any row gender; otherwise the row must
			// match exactly, so asking for MASCULINE rejects an AMBIGUOUS row.
			boolean isGenderMatch = _gender == null || _gender == Gender.UNKNOWN ||
				_gender == Gender.NEUTRAL || _gender == Gender.AMBIGUOUS ||
				_gender == g;

			return isCultureMatch && isGenderMatch;
		}
	}
}
