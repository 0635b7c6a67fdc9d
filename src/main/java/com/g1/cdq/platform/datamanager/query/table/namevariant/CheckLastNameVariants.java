/*
 * Supplies AbstractCheckNameVariantsQuerySpi with the last-name variation and culture tables,
 * their indexes, and the "LN" segment type; unlike CheckFirstNameVariants, it names no compound
 * culture table.
 */
package com.g1.cdq.platform.datamanager.query.table.namevariant;

public class CheckLastNameVariants
	extends AbstractCheckNameVariantsQuerySpi
{
	private static final String TABLE_NAME = "LAST_NAME_VARIATIONS";
	private static final String INDEX_NAME = "IDX_LAST_NAME_VARIATION";
	private static final String CULTURE_TABLE_NAME = "LAST_NAMES";
	private static final String CULTURE_INDEX_NAME = "IDX_LAST_NAME_CULTURE";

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
		// Same code that FindLastNameVariants emits.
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
}
