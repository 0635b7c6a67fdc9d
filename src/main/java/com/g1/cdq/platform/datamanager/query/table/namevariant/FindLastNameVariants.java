/*
 * Binds the variant search to last-name tables and adds optional culture (1) and gender (2)
 * parameters that feed the filter it always returns. It overrides neither compound culture getter,
 * so the parent's null default means there is no compound fallback.
 */
package com.g1.cdq.platform.datamanager.query.table.namevariant;

import com.g1.cdq.platform.datamanager.Gender;

import java.util.Set;

public class FindLastNameVariants
	extends AbstractFindNameVariantsQuerySpi
{
	private static final String TABLE_NAME = "LAST_NAME_VARIATIONS";
	private static final String INDEX_NAME = "IDX_LAST_NAME_VARIATION";
	private static final String CULTURE_TABLE_NAME = "LAST_NAMES";
	private static final String CULTURE_INDEX_NAME = "IDX_LAST_NAME_CULTURE";

	/**
	 * Index order matches setParameter: 0 and 3 go to the parent, and 1 and 2 go to
	 * doSetParameter.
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
		return "LN";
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
	 * Culture and gender are optional; only the parent's indexes 0 and 3 are required.
	 */
	@Override
	protected boolean doIsParameterRequired(int param)
	{
		return false;
	}

	@Override
	protected void doSetParameter(int param, Object value)
	{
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

	/**
	 * Never null, so the parent always drops the searched name from its own variants.
	 */
	@Override
	protected CultureGenderFilter getCultureGenderFilter()
	{
		return _filter;
	}

	/**
	 * Reads the current _culture and _gender on each call, with the same rules as in
	 * FindFirstNameVariants.
	 */
	private class MyCultureGenderFilter
		implements CultureGenderFilter
	{
		@Override
		public boolean accept(String culture, Gender g)
		{
			boolean isCultureMatch = _culture == null ||
				_culture.equalsIgnoreCase(culture);

			// For example, a _gender of FEMININE keeps only FEMININE rows, while null, UNKNOWN,
			// NEUTRAL or AMBIGUOUS keeps them all.
			boolean isGenderMatch = _gender == null || _gender == Gender.UNKNOWN ||
				_gender == Gender.NEUTRAL || _gender == Gender.AMBIGUOUS ||
				_gender == g;

			return isCultureMatch && isGenderMatch;
		}
	}
}
