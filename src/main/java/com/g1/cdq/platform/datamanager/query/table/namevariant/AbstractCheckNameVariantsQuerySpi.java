/*
 * Decides whether two names are variants of each other, taking optional cultures and genders into
 * account, and emits a single TRUE result only when they are. Equal names with congruent inputs
 * match at once. Otherwise the from-name's rows in the culture table, filtered by from-culture and
 * from-gender, give variant set IDs, and the variant table is checked for a set holding the
 * to-name. If the names share a set but the inputs clash, each name is looked up under the other
 * side's culture and gender. Parameters are kept in fields and read during execute, so
 * setParameter must be called before it.
 */
package com.g1.cdq.platform.datamanager.query.table.namevariant;

import com.g1.cdq.common.lang.StringUtilities;
import com.g1.cdq.platform.datamanager.Gender;
import com.g1.cdq.platform.datamanager.QuerySessionSpi;
import com.g1.cdq.platform.datamanager.QuerySpi;
import com.g1.cdq.platform.datamanager.query.QueryResultsBuilder;
import com.g1.cdq.platform.datamanager.query.table.TableQuerySessionSpi;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class AbstractCheckNameVariantsQuerySpi implements QuerySpi
  {
  /**
   * Parameter indexes match the cases in setParameter; only FromName and ToName are required.
   */
  private final static String[] INPUT_PARAM_NAMES = new String[] { "FromName", "ToName", "FromCulture", "ToCulture", "FromGender", "ToGender" };
  private final static Class[] INPUT_PARAM_TYPES = new Class[] { String.class, String.class, String.class, String.class, Gender.class, Gender.class };

  /**
   * Reused key arrays: a one-slot key for name-only lookups and a two-slot key for name plus
   * culture.
   */
  private Object[] nameSearchValues = new Object[1];
  private Object[] nameAndCultureNameOnlySearchValues = new Object[1];
  private Object[] nameAndCultureNameWithCultureSearchValues = new Object[2];
  /**
   * Reads _fromCulture and _fromGender when it is called, so it reflects the parameters set before
   * execute.
   */
  CultureGenderFilter _filter = new MyCultureGenderFilter();
  private String _fromName;  
  private String _toName;  
  private String _fromCulture;
  private String _toCulture;
  private Gender _fromGender;
  private Gender _toGender;
  
  public int getParameterCount()
    {
    return INPUT_PARAM_NAMES.length;
    }
    
  public String getParameterName(int param)
    {
    return INPUT_PARAM_NAMES[param];
    }
    
  public Class getParameterType(int param)
    {
    return INPUT_PARAM_TYPES[param];
    }
    
  public boolean isParameterRequired(int param)
    {
    return (param == 0) || (param == 1);
    }
  
  /**
   * Indexes outside 0 to 5 are ignored, and fields are never reset, so an optional parameter that
   * is not set keeps the value from an earlier call.
   */
  public void setParameter(int param, Object value)
    {
    switch (param)
      {
      case 0:
        _fromName = (String)value;
        break;  
      case 1:
        _toName = (String)value;
        break;  
      case 2:
        _fromCulture = (String)value;
        break;
      case 3:
        _toCulture = (String)value;
        break;
      case 4:
        _fromGender = (Gender)value;
        break;
      case 5:
        _toGender = (Gender)value;
        break;
      }
    }
  
  protected abstract String getTableName();
  
  protected abstract String getIndexName();
  
  protected abstract String getCultureTableName();
  
  protected abstract String getCultureIndexName();
  
  protected abstract String getSegmentType();
  
  //
  // This can optionally be overridden to provide a secondary table for searching
  // for variants with compound cultures.  The table must use the same indexing
  // scheme as the non-compound table.
  //
  protected String getCompoundCultureTableName()
    {
    return null;
    }
    
  protected String getCompoundCultureIndexName()
    {
    return null;
    }
    
  /**
   * Row positions used for rows of the culture table, including the variant set ID column.
   */
  protected int getName2VariantIDColumnIndex()
    {
    return 3;
    }
    
  protected int getCultureColumnIndex()
    {
    return 1;
    }
    
  protected int getGenderColumnIndex()
    {
    return 2;
    } 
  
  public void execute(QueryResultsBuilder builder, QuerySessionSpi sessionSpi)
    {
    // A blank culture or an ambiguous gender on either side counts as congruent.
    boolean hasCongruentInputCultures = checkCultureCongruency(_fromCulture, _toCulture);
    boolean hasCongruentInputGenders = checkGenderCongruency(_fromGender, _toGender);

    // Names equal ignoring case with congruent inputs are a variant without any table lookup.
    boolean isVariant = _fromName.equalsIgnoreCase(_toName) && hasCongruentInputCultures && hasCongruentInputGenders; 
    TableQuerySessionSpi session = (TableQuerySessionSpi)sessionSpi;
    //
    // See if names "from" and "to" are in the same variant set.  If not, then we have no
    // variants, so we're done.  If they are, then we have variants.  The only thing left
    // to determine is whether genders and cultures are congruent.
    //
    if (!isVariant)
      {
      // Upper-cased name as the key; rows that pass the filter add their non-null variant set ID,
      // and the LinkedHashSet drops duplicate IDs.
      nameSearchValues[0] = _fromName.toUpperCase();
      Iterator<Object[]> variantIDIterator = session.find(getCultureTableName(), getCultureIndexName(), nameSearchValues);
      Set<String> variantIDSet = new LinkedHashSet<String>();
      while (variantIDIterator.hasNext())
        {
        Object[] variantSetIDRow = variantIDIterator.next();
        String culture = (String)variantSetIDRow[getCultureColumnIndex()];
        Gender g = (Gender)variantSetIDRow[getGenderColumnIndex()];
        // The filter tests the from culture and the from gender.
        if (_filter.accept(culture, g))
          {
          String variantID = (String)variantSetIDRow[getName2VariantIDColumnIndex()];
          if (variantID != null)
            {
            variantIDSet.add(variantID);
            }
          }
        }
      Iterator<String> variantIDSetIterator = variantIDSet.iterator();
      boolean isVariantSetMember = false;
      // Stops at the first set that contains the upper-cased to-name; only the first row per ID is
      // read, and its column 1 holds the names of the set.
      while (!isVariantSetMember && variantIDSetIterator.hasNext())
        {
        Object[] nameVariantsTableKey = new Object[1];
        nameVariantsTableKey[0] = variantIDSetIterator.next();
        Iterator<Object[]> variantSetIterator = session.find(getTableName(), getIndexName(), nameVariantsTableKey);
        if (variantSetIterator.hasNext())
          {
          Object[] variantRow = variantSetIterator.next();
          Set<String> variantSet = (Set<String>)variantRow[1];
          isVariantSetMember = isVariantSetMember || variantSet.contains(_toName.toUpperCase());
          }
        }
      if (!isVariantSetMember)
        {
        // The names share no set, so no result is produced, not even a FALSE one.
        return;
        }
      // The names share a set, so they are variants when the input cultures and genders are
      // congruent.
      isVariant = hasCongruentInputCultures && hasCongruentInputGenders;
      }
    //
    // If cultures and genders are not congruent, then we need to check for an alternate
    // variation of the two names that is congruent.
    //
    if (!isVariant)
      {
      // Example: from-culture A and to-culture B clash, so the to-name is accepted if it has a row
      // under culture A with a gender congruent with the from-gender; failing that, the reverse
      // check is made.
      isVariant = checkForMatchingNameVariant(session, _toName, _fromCulture, _fromGender);
      }
    if (!isVariant)
      {
      isVariant = checkForMatchingNameVariant(session, _fromName, _toCulture, _toGender);
      }
    // Only a positive answer produces a result; a non-variant leaves the builder untouched.
    if (isVariant)
      {
      builder.beginResult();
      builder.setColumn(0, Boolean.TRUE);
      builder.setSegmentType(getSegmentType());
      builder.endResult();
      }
    }
    
  public int getOutputColumnCount()
    {
    return 1;
    }

  public String getOutputColumnName(int column)
    {
    return "IsVariant";
    }
    
  public Class getOutputColumnType(int column)
    {
    return Boolean.class;
    }
    
  public void release()
    {

    }
    
  private boolean checkForMatchingNameVariant(TableQuerySessionSpi session, String lookupName, String targetCulture, Gender targetGender)
    {
    Object[] searchKeys = null;
    // A non-blank culture narrows the search to name plus culture; otherwise only the name is used
    // as the key.
    if (!StringUtilities.isBlank(targetCulture))
      {
       searchKeys = nameAndCultureNameWithCultureSearchValues;
       searchKeys[1] = targetCulture;
      }
    else
      {
      searchKeys = nameAndCultureNameOnlySearchValues;
      }
    searchKeys[0] = lookupName;
    Iterator<Object[]> variantCultureIterator = session.find(getCultureTableName(), getCultureIndexName(), searchKeys);
    // The compound culture table is searched only when the main table returns no rows and a
    // subclass supplies a compound table name.
    if (!variantCultureIterator.hasNext() && getCompoundCultureTableName() != null)
      {
      variantCultureIterator = session.find(getCompoundCultureTableName(), getCompoundCultureIndexName(), searchKeys);
      }
    while (variantCultureIterator.hasNext())
      {
      Object[] variantCultureRow = variantCultureIterator.next();
      String culture = (String)variantCultureRow[getCultureColumnIndex()];
      Gender g = (Gender)variantCultureRow[getGenderColumnIndex()];
      // The first row whose culture and gender are both congruent with the targets ends the search
      // with true.
      if (checkCultureCongruency(targetCulture, culture) && checkGenderCongruency(targetGender, g))
        {
        return true;
        }
      }
    return false;
    }
    
  /**
   * Case is ignored, and a blank side matches anything: "fr" against "FR" gives true, "fr" against
   * null gives true, and "fr" against "de" gives false.
   */
  private static boolean checkCultureCongruency(String culture1, String culture2)
    {
    if (!StringUtilities.isBlank(culture1) && !StringUtilities.isBlank(culture2))
      {
      return culture1.equalsIgnoreCase(culture2);
      }
    return true;
    }
    
  /**
   * Only two definite genders are compared: MASCULINE against NEUTRAL gives true, while MASCULINE
   * against FEMININE gives false.
   */
  private static boolean checkGenderCongruency(Gender gender1, Gender gender2)
    {
    if (!isGenderAmbiguous(gender1) && !isGenderAmbiguous(gender2))
      {
      return gender1 == gender2;
      }
    return true;
    }
    
  /**
   * null, AMBIGUOUS, UNKNOWN and NEUTRAL all act as a wildcard.
   */
  private static boolean isGenderAmbiguous(Gender g)
    {
    return g == null || g == Gender.AMBIGUOUS || g == Gender.UNKNOWN || g == Gender.NEUTRAL;
    }
  
  /**
   * Unlike checkCultureCongruency, only a null from-culture acts as a wildcard here, so a blank
   * from-culture must equal the row's culture ignoring case; from-genders that isGenderAmbiguous
   * accepts match any row gender.
   */
  private class MyCultureGenderFilter implements CultureGenderFilter
    {
    public boolean accept(String culture, Gender g)
      {
      boolean isCultureMatch = (_fromCulture == null) || _fromCulture.equalsIgnoreCase(culture);
      boolean isGenderMatch = (_fromGender == null)
      || (_fromGender == Gender.UNKNOWN)
      || (_fromGender == Gender.NEUTRAL)
      || (_fromGender == Gender.AMBIGUOUS)
      || (_fromGender == g);
      return isCultureMatch && isGenderMatch;
      }
    }
  }
