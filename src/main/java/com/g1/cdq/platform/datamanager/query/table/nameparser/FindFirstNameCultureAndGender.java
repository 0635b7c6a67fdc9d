/*
 * Applies the shared culture-and-gender lookup to the first name table and its index, and tags
 * each culture result with segment type FN.
 */
package com.g1.cdq.platform.datamanager.query.table.nameparser;

public class FindFirstNameCultureAndGender extends AbstractFindNameCultureAndGenderQuerySpi
  {
  private static final String TABLE_NAME = "FIRST_NAMES";
  private static final String INDEX_NAME = "IDX_FIRST_NAME_CULTURE";
  private static final String SEGMENT_TYPE = "FN";

  protected String getTableName()
    {
    return TABLE_NAME;
    }

  protected String getIndexName()
    {
    return INDEX_NAME;
    }

  protected String getSegmentType()
    {
    return SEGMENT_TYPE;
    }
  }
