/*
 * Supplies AbstractCheckNameVariantsQuerySpi with the first-name variation, culture and compound
 * culture tables, their indexes, and the "FN" segment type.
 */
package com.g1.cdq.platform.datamanager.query.table.namevariant;

public class CheckFirstNameVariants
	extends AbstractCheckNameVariantsQuerySpi
{
	private static final String TABLE_NAME = "FIRST_NAME_VARIATIONS";
	private static final String INDEX_NAME = "IDX_FIRST_NAME_VARIATION";
	private static final String CULTURE_TABLE_NAME = "FIRST_NAMES";
	private static final String CULTURE_INDEX_NAME = "IDX_FIRST_NAME_CULTURE";
	/**
	 * Same compound table and index that FindFirstNameVariants names.
	 */
	private static final String COMPOUND_CULTURE_TABLE_NAME = "COMPOUND_FIRST_NAMES";
	private static final String COMPOUND_CULTURE_INDEX_NAME = 
		"IDX_COMPOUND_FIRST_NAME_CULTURE";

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
		// Same segment code that FindFirstNameVariants emits for first names.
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

	/**
	 * These two overrides are what set this class apart from CheckLastNameVariants.
	 */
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
}
