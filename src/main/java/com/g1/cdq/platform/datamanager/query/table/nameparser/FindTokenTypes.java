/*
 * Finds every row for one token text in the token table and reports the segment type of each
 * match. Each matching row yields one result whose only value is the type of the DataSegment held
 * in column 1, carried through setSegmentType.
 */
package com.g1.cdq.platform.datamanager.query.table.nameparser;

import com.g1.cdq.platform.datamanager.DataSegment;
import com.g1.cdq.platform.datamanager.QuerySessionSpi;
import com.g1.cdq.platform.datamanager.QuerySpi;
import com.g1.cdq.platform.datamanager.query.QueryResultsBuilder;
import com.g1.cdq.platform.datamanager.query.table.TableQuerySessionSpi;

import java.util.Iterator;

public class FindTokenTypes implements QuerySpi
  {
  private static final String TABLE_NAME = "NP_TOKEN";
  private static final String INDEX_NAME = "IDX_TOKEN_TEXT";
  
  private static final int SEGMENT_COLUMN_INDEX = 1;
  
  /**
   * One-slot key; setParameter always writes slot 0.
   */
  private Object[] searchValues = new Object[1];

  public FindTokenTypes()
    {
    super();
    }

  public int getParameterCount()
    {
    return 1;
    }
  
  public String getParameterName(int param)
    {
    return "Token";
    }
    
  public Class getParameterType(int param)
    {
    return String.class;
    }
    
  public boolean isParameterRequired(int param)
    {
    return true;
    }
  
  public void setParameter(int param, Object value)
    {
    searchValues[0] = value;
    }

  public void execute(QueryResultsBuilder builder, QuerySessionSpi sessionSpi)
    {
    TableQuerySessionSpi session = (TableQuerySessionSpi)sessionSpi;
    // When find returns no rows, no result is produced.
    Iterator<Object[]> iterator = session.find(TABLE_NAME, INDEX_NAME, searchValues);
    while (iterator.hasNext())
      {
      Object[] row = iterator.next();
      // No column is set on the result; the token type travels only as the result's segment type.
      builder.beginResult();
      builder.setSegmentType(((DataSegment)row[SEGMENT_COLUMN_INDEX]).getType());
      builder.endResult();
      }
    }
    
  public int getOutputColumnCount()
    {
    return 1;
    }

  public String getOutputColumnName(int column)
    {
    return "TokenType";
    }
    
  public Class getOutputColumnType(int column)
    {
    return String.class;
    }
    
  public void release()
    {
    
    }
  }
