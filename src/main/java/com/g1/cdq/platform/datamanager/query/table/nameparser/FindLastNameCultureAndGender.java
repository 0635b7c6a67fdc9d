/*
 * Applies the shared culture-and-gender lookup to the last name table and its index, and tags each
 * culture result with segment type LN.
 */
package com.g1.cdq.platform.datamanager.query.table.nameparser;

public class FindLastNameCultureAndGender extends AbstractFindNameCultureAndGenderQuerySpi
  {
  private static final String TABLE_NAME = "LAST_NAMES";
  private static final String INDEX_NAME = "IDX_LAST_NAME_CULTURE";
  private static final String SEGMENT_TYPE = "LN";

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
