/*
 * Looks up every row for one name through a table and index chosen by a subclass, and folds those
 * rows into one result per culture with a combined gender. setParameter stores the name in a
 * one-slot key. execute passes that key to session.find and merges each row's gender into
 * per-culture flags held in cultureMap. It then emits one result per culture in first-seen order,
 * tagged with the subclass's segment type, and empties the map. cultureMap is instance state
 * shared across calls to execute.
 */
package com.g1.cdq.platform.datamanager.query.table.nameparser;

import com.g1.cdq.platform.datamanager.Gender;
import com.g1.cdq.platform.datamanager.QuerySessionSpi;
import com.g1.cdq.platform.datamanager.QuerySpi;
import com.g1.cdq.platform.datamanager.query.QueryResultsBuilder;
import com.g1.cdq.platform.datamanager.query.table.TableQuerySessionSpi;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractFindNameCultureAndGenderQuerySpi implements QuerySpi
  {
  private static final String[] OUTPUT_COLUMN_NAMES = new String[] { "Culture", "Gender" };
  private static final Class[] OUTPUT_COLUMN_TYPES = new Class[] { String.class, Gender.class };

  /**
   * One-slot key passed to session.find; setParameter writes at the index it is given, so only
   * index 0 fits and any other index throws ArrayIndexOutOfBoundsException.
   */
  private Object[] searchValues = new Object[1];
  /**
   * LinkedHashMap keeps cultures in the order the index first returned them, and that order is the
   * result order.
   */
  Map<String, CultureGender> cultureMap = new LinkedHashMap<String, CultureGender>();
  
  protected AbstractFindNameCultureAndGenderQuerySpi()
    {

    }
  
  protected abstract String getTableName();
  
  protected abstract String getIndexName();
  
  protected abstract String getSegmentType();
  
  /**
   * Positions of culture and gender within the rows returned by find; subclasses may override them
   * for tables with another layout.
   */
  protected int getCultureColumnIndex()
    {
    return 1;
    }
    
  protected int getGenderColumnIndex()
    {
    return 2;
    }
    
  public int getParameterCount()
    {
    return 1;
    }

  public String getParameterName(int param)
    {
    return "Name";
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
    searchValues[param] = value;
    }

  public void execute(QueryResultsBuilder builder, QuerySessionSpi sessionSpi)
    {
    TableQuerySessionSpi session = (TableQuerySessionSpi)sessionSpi;
    Iterator<Object[]> rowIterator = session.find(getTableName(), getIndexName(), searchValues);
    while (rowIterator.hasNext())
      {
      Object[] row = rowIterator.next();
      String cultureName = (String)row[getCultureColumnIndex()];
      Gender g = (Gender)row[getGenderColumnIndex()];
      CultureGender cg = cultureMap.get(cultureName);
      if (cg == null)
        {
        cg = new CultureGender();
        cultureMap.put(cultureName, cg);
        }
      // AMBIGUOUS sets both flags, while any other value, such as NEUTRAL or UNKNOWN, sets
      // neither, so a culture seen only with those reports UNKNOWN.
      if (g == Gender.FEMININE || g == Gender.AMBIGUOUS)
        {
        cg.isFemale = true;
        }
      if (g == Gender.MASCULINE || g == Gender.AMBIGUOUS)
        {
        cg.isMale = true;
        }
      }
    Iterator<Map.Entry<String, CultureGender>> cultureGenderIterator = cultureMap.entrySet().iterator();
    while (cultureGenderIterator.hasNext())
      {
      Map.Entry<String, CultureGender> entry = cultureGenderIterator.next();
      String cultureName = entry.getKey();
      CultureGender cg = entry.getValue();
      builder.beginResult();
      builder.setColumn(0, cultureName);
      // Example: rows (X, FEMININE) and (X, MASCULINE) set both flags for X, which yields a single
      // X result with AMBIGUOUS.
      if (cg.isMale && cg.isFemale)
        {
        builder.setColumn(1, Gender.AMBIGUOUS);
        }
      else if (cg.isMale)
        {
        builder.setColumn(1, Gender.MASCULINE);
        }
      else if (cg.isFemale)
        {
        builder.setColumn(1, Gender.FEMININE);
        }
      else
        {
        builder.setColumn(1, Gender.UNKNOWN);
        }
      builder.setSegmentType(getSegmentType());
      builder.endResult();
      }
    // Emptied so that the next execute on this instance does not merge in cultures from this call.
    cultureMap.clear();
    }
    
  public int getOutputColumnCount()
    {
    return 2;
    }

  public String getOutputColumnName(int column)
    {
    return OUTPUT_COLUMN_NAMES[column];
    }
    
  public Class getOutputColumnType(int column)
    {
    return OUTPUT_COLUMN_TYPES[column];
    }
    
  public void release()
    {
    
    }
  
  /**
   * Flags collected over every row of one culture; both start false.
   */
  private static class CultureGender
    {
    boolean isMale = false;
    boolean isFemale = false;
    }
  }
