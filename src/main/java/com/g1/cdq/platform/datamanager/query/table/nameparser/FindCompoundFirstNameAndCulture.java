/*
 * Applies the shared culture-and-gender lookup to the compound first name table and its index, and
 * tags each culture result with segment type CFN.
 */
package com.g1.cdq.platform.datamanager.query.table.nameparser;

public class FindCompoundFirstNameAndCulture extends AbstractFindNameCultureAndGenderQuerySpi
  {
  private static final String TABLE_NAME = "COMPOUND_FIRST_NAMES";
  private static final String INDEX_NAME = "IDX_COMPOUND_FIRST_NAME_CULTURE";
  private static final String SEGMENT_TYPE = "CFN";

  protected String getTableName()
    {
    return TABLE_NAME;
    }

  protected String getIndexName()
    {
    return INDEX_NAME;
    }

  @Override
  protected String getSegmentType()
    {
    return SEGMENT_TYPE;
    }
  }
