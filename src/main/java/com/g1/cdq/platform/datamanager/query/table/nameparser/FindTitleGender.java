/*
 * Finds every row for one title in the titles table and reduces the genders of those rows to a
 * single gender. Each row sets a female flag, a male flag or both, and execute maps the two flags
 * to one result tagged with segment type TI.
 */
package com.g1.cdq.platform.datamanager.query.table.nameparser;

import com.g1.cdq.platform.datamanager.Gender;
import com.g1.cdq.platform.datamanager.QuerySessionSpi;
import com.g1.cdq.platform.datamanager.QuerySpi;
import com.g1.cdq.platform.datamanager.query.QueryResultsBuilder;
import com.g1.cdq.platform.datamanager.query.table.TableQuerySessionSpi;

import java.util.Iterator;

public class FindTitleGender implements QuerySpi
  {
  private static final String TABLE_NAME = "TITLES";
  private static final String INDEX_NAME = "IDX_TITLE";
  
  private static final int GENDER_COLUMN_INDEX = 1;
  
  private Object[] searchValues = new Object[1];

  public FindTitleGender()
    {
    super();
    }

  public int getParameterCount()
    {
    return 1;
    }
  
  public String getParameterName(int param)
    {
    return "Title";
    }
    
  public Class getParameterType(int param)
    {
    return String.class;
    }
    
  public boolean isParameterRequired(int param)
    {
    return true;
    }
  
  /**
   * Writes slot 0 whatever the param index, so the single search key is replaced on each call.
   */
  public void setParameter(int param, Object value)
    {
    searchValues[0] = value;
    }

  public void execute(QueryResultsBuilder builder, QuerySessionSpi sessionSpi)
    {
    TableQuerySessionSpi session = (TableQuerySessionSpi)sessionSpi;
    boolean isFemale = false;
    boolean isMale = false;
    Iterator<Object[]> iterator = session.find(TABLE_NAME, INDEX_NAME, searchValues);
    while (iterator.hasNext())
      {
      Object[] row = iterator.next();
      Gender g = (Gender)row[GENDER_COLUMN_INDEX];
      // Unlike the name lookups, NEUTRAL counts as both female and male here, as AMBIGUOUS does.
      if (g == Gender.FEMININE || g == Gender.AMBIGUOUS || g == Gender.NEUTRAL)
        {
        isFemale = true;
        }
      if (g == Gender.MASCULINE || g == Gender.AMBIGUOUS || g == Gender.NEUTRAL)
        {
        isMale = true;
        }
      }
    // Exactly one result is produced per execute, even when find returns no rows, in which case
    // both flags stay false and the gender is UNKNOWN.
    builder.beginResult();
    // When both flags are set the combined value is NEUTRAL rather than AMBIGUOUS; for example,
    // rows MASCULINE and FEMININE give NEUTRAL.
    if (isFemale && isMale)
      {
      builder.setColumn(0, Gender.NEUTRAL);
      }
    else if (isFemale)
      {
      builder.setColumn(0, Gender.FEMININE);
      }
    else if (isMale)
      {
      builder.setColumn(0, Gender.MASCULINE);
      }
    else
      {
      builder.setColumn(0, Gender.UNKNOWN);
      }
    builder.setSegmentType("TI");
    builder.endResult();
    }
    
  public int getOutputColumnCount()
    {
    return 1;
    }

  public String getOutputColumnName(int column)
    {
    return "Gender";
    }
    
  public Class getOutputColumnType(int column)
    {
    return Gender.class;
    }
    
  public void release()
    {
    
    }
  }
