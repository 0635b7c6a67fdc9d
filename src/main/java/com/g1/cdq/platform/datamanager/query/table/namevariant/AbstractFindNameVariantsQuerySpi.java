/*
 * Answers a name-variant query. The uppercased input name is looked up in a culture table, and the
 * variant IDs on its rows open name sets in a variation table. Each variant name is then looked up
 * again for its cultures and genders. Subclasses supply the table and index names, the segment
 * type and optional filters. setParameter must store the name (0) and the writing-system set (3)
 * before execute runs; execute fills an instance map of merged genders, emits it and clears it.
 */
package com.g1.cdq.platform.datamanager.query.table.namevariant;

import com.g1.cdq.platform.datamanager.Gender;
import com.g1.cdq.platform.datamanager.QuerySessionSpi;
import com.g1.cdq.platform.datamanager.QuerySpi;
import com.g1.cdq.platform.datamanager.WritingSystem;
import com.g1.cdq.platform.datamanager.query.QueryResultsBuilder;
import com.g1.cdq.platform.datamanager.query.table.TableQuerySessionSpi;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/*
    This implementation operates as follows:

    Step 1: Look up the searched name and collect the variant IDs of those rows whose
    culture and gender pass the culture/gender filter.

    Step 2: Convert the collected variant IDs into the set of variant names.

    Step 3: For each variant, look up its cultures and genders, keep those that pass the
    writing system check and the same filter as in step 1, and merge the genders per
    variant/culture. When a filter is set, a variant equal to the searched name is left out.
*/

public abstract class AbstractFindNameVariantsQuerySpi
	implements QuerySpi
{
	/**
	 * Order matches the setColumn indexes used in execute.
	 */
	private static final String[] OUTPUT_COLUMN_NAMES =
		new String[] {"ToName", "Culture", "Gender"};
	private static final Class[] OUTPUT_COLUMN_TYPES =
		new Class[] {String.class, String.class, Gender.class};

	/**
	 * Created on first use by getSearchValues.
	 */
	private Object[] nameSearchValues;
	/**
	 * Reused key for each variant lookup; slot 0 is overwritten for every variant.
	 */
	private Object[] cultureSearchValues = new Object[1];
	private Set<WritingSystem> _writingSystems;

	/**
	 * Keeps (variant, culture) pairs in the order first met, which becomes the output row order.
	 */
	private Map<NameCultureKey, CultureGender> variantCultureGender =
		new LinkedHashMap<NameCultureKey, CultureGender>();

	protected abstract String getTableName();
	protected abstract String getIndexName();
	protected abstract String getSegmentType();
	protected abstract String getCultureTableName();
	protected abstract String getCultureIndexName();

	protected Set<WritingSystem> getWritingSystems()
	{
		return _writingSystems;
	}

	/**
	 * Null means execute has no compound fallback.
	 */
	protected String getCompoundCultureTableName()
	{
		return null;
	}

	protected String getCompoundCultureIndexName()
	{
		return null;
	}

	protected int getName2OutputColumnIndex()
	{
		return 1;
	}

	protected int getName2VariantIDColumnIndex()
	{
		return 3;
	}

	protected int getWritingSystemColumnIndex()
	{
		return 4;
	}

	protected int getNameVariantSetColumnIndex()
	{
		return 1;
	}

	protected int getName2InputColumnIndex()
	{
		return 0;
	}

	/**
	 * Read at this position in rows from both culture tables.
	 */
	protected int getCultureColumnIndex()
	{
		return 1;
	}

	protected int getGenderColumnIndex()
	{
		return 2;
	}

	protected Object[] getSearchValues()
	{
		if (nameSearchValues == null)
		{
			nameSearchValues = new Object[1];
		}
		return nameSearchValues;
	}

	protected abstract void doSetParameter(int param, Object value);
	protected abstract boolean doIsParameterRequired(int param);

	@Override
	public final boolean isParameterRequired(int param)
	{
		// Name (0) and writing systems (3) are required for every subclass.
		if (param == 0 || param == 3)
		{
			return true;
		}
		return doIsParameterRequired(param);
	}

	@Override
	public final void setParameter(int param, Object value)
	{
		if (param == 0)
		{
			// Uppercased for lookup, e.g. "anna" becomes "ANNA"; null stays null.
			getSearchValues()[getName2InputColumnIndex()] =
				value == null ? null : ((String)value).toUpperCase();
		}
		else if (param == 3)
		{
			// Kept as given; checkWritingSystem reads it on every culture row, so it must be set
			// before execute.
			_writingSystems = (Set<WritingSystem>)value;
		}
		// Runs for every index, so subclasses also see 0 and 3.
		doSetParameter(param, value);
	}

	/**
	 * Null lets every variant through; a false result drops a name before its culture lookup.
	 */
	protected VariantFilter getVariantFilter()
	{
		return null;
	}

	/**
	 * Null disables culture/gender filtering and also the exclusion of the searched name.
	 */
	protected CultureGenderFilter getCultureGenderFilter()
	{
		return null;
	}

	@Override
	public void execute(QueryResultsBuilder builder, QuerySessionSpi sessionSpi)
	{
		TableQuerySessionSpi session = (TableQuerySessionSpi)sessionSpi;

		// Step 1: Collect the variant IDs of the searched name that pass the culture/gender filter
		Iterator<Object[]> variantIDIterator =
			session.find(getCultureTableName(), getCultureIndexName(), getSearchValues());

		// Drops duplicate IDs so each variant set is fetched once, in first-seen order.
		Set<String> variantIDSet = new LinkedHashSet<String>();

		CultureGenderFilter cgf = getCultureGenderFilter();

		while (variantIDIterator.hasNext())
		{
			Object[] variantSetIDRow = variantIDIterator.next();
			String culture = (String)variantSetIDRow[getCultureColumnIndex()];
			Gender g = (Gender)variantSetIDRow[getGenderColumnIndex()];

			if (cgf == null || cgf.accept(culture, g))
			{
				String variantID = (String)variantSetIDRow[getName2VariantIDColumnIndex()];
				// Rows without a variant ID add nothing.
				if (variantID != null)
				{
					variantIDSet.add(variantID);
				}
			}
		}

		// Step 2: Convert Variant ID to Variants
		Iterator<String> variantIDSetIterator = variantIDSet.iterator();

		while (variantIDSetIterator.hasNext())
		{
			String variantID = variantIDSetIterator.next();
			Object[] variantIDKey = new Object[1];
			variantIDKey[0] = variantID;

			Iterator<Object[]> variantSetIterator =
				session.find(getTableName(), getIndexName(), variantIDKey);

			while (variantSetIterator.hasNext())
			{
				Object[] variantRow = variantSetIterator.next();
				// A name found in several sets is looked up again, but the map merges the repeats
				// into one row.
				Set<String> variantSet = (Set<String>)
					variantRow[getNameVariantSetColumnIndex()];

				Iterator<String> variantIterator = variantSet.iterator();
				while (variantIterator.hasNext())
				{
					String variantName = variantIterator.next();

					if (getVariantFilter() == null || getVariantFilter().accept(variantName))
					{
						// A variant equal to the searched name is left out when a filter is set
						boolean equalsSuspect =
							variantName.equalsIgnoreCase((String)getSearchValues()[0]);

						// The search value is uppercased, hence the ignore-case compare above; a
						// null search value matches nothing.
						cultureSearchValues[0] = variantName;
						Iterator<Object[]> variantCultureIterator =
							session.find(getCultureTableName(), getCultureIndexName(),
								cultureSearchValues);

						// Falls back only when the main culture table has no row for this variant
						// and a compound table is configured.
						if (!variantCultureIterator.hasNext() &&
							getCompoundCultureTableName() != null)
						{
							variantCultureIterator =
								session.find(getCompoundCultureTableName(),
									getCompoundCultureIndexName(), cultureSearchValues);
						}

						while (variantCultureIterator.hasNext())
						{
							Object[] variantCultureRow = variantCultureIterator.next();
							String culture = (String)variantCultureRow[getCultureColumnIndex()];
							Gender g = (Gender)variantCultureRow[getGenderColumnIndex()];
							WritingSystem writingSystem = (WritingSystem)
								variantCultureRow[getWritingSystemColumnIndex()];

							if (checkWritingSystem(writingSystem))
							{
								// With no filter, rows of the searched name itself also pass.
								if (cgf == null ||
									(cgf.accept(culture, g) && !equalsSuspect))
								{
									NameCultureKey key =
										new NameCultureKey(variantName, culture);

									CultureGender cg = variantCultureGender.get(key);

									if (cg == null)
									{
										cg = new CultureGender();
										variantCultureGender.put(key, cg);
									}

									// Flags merge across rows: MASCULINE on one row and FEMININE
									// on another set both flags, and the pair is emitted as
									// AMBIGUOUS. NEUTRAL or UNKNOWN rows set neither flag, yet the
									// pair is still emitted, as UNKNOWN.
									if (g == Gender.AMBIGUOUS || g == Gender.MASCULINE)
									{
										cg.isMale = true;
									}

									if (g == Gender.AMBIGUOUS || g == Gender.FEMININE)
									{
										cg.isFemale = true;
									}
								}
							}
						}
					}
				}
			}
		}

		Iterator<Map.Entry<NameCultureKey, CultureGender>> iterator =
			variantCultureGender.entrySet().iterator();

		while (iterator.hasNext())
		{
			Map.Entry<NameCultureKey, CultureGender> entry = iterator.next();

			NameCultureKey key = entry.getKey();
			CultureGender cg = entry.getValue();

			builder.beginResult();
			builder.setColumn(0, key.name);
			builder.setColumn(1, key.culture);

			if (cg.isMale && cg.isFemale)
			{
				builder.setColumn(2, Gender.AMBIGUOUS);
			}
			else if (cg.isMale)
			{
				builder.setColumn(2, Gender.MASCULINE);
			}
			else if (cg.isFemale)
			{
				builder.setColumn(2, Gender.FEMININE);
			}
			else
			{
				builder.setColumn(2, Gender.UNKNOWN);
			}

			builder.setSegmentType(getSegmentType());

			builder.endResult();
		}

		// The map is an instance field; emptying it keeps this run's results out of the next.
		variantCultureGender.clear();
	}

	private boolean checkWritingSystem(WritingSystem writingSystem)
	{
		// A row without a writing system passes only if the set contains
		// WritingSystem.getDefault().
		if (writingSystem == null)
		{
			writingSystem = WritingSystem.getDefault();
		}
		return _writingSystems.contains(writingSystem);
	}

	@Override
	public int getOutputColumnCount()
	{
		return OUTPUT_COLUMN_NAMES.length;
	}

	@Override
	public String getOutputColumnName(int column)
	{
		return OUTPUT_COLUMN_NAMES[column];
	}

	@Override
	public Class getOutputColumnType(int column)
	{
		return OUTPUT_COLUMN_TYPES[column];
	}

	/**
	 * Nothing to free; execute already clears its map.
	 */
	@Override
	public void release()
	{
	}

	/**
	 * Both fields must be non-null, since hashCode and equals dereference them; matching is
	 * case-sensitive.
	 */
	private static class NameCultureKey
	{
		private String name;
		private String culture;

		public NameCultureKey(String name, String culture)
		{
			this.name = name;
			this.culture = culture;
		}

		@Override
		public int hashCode()
		{
			return name.hashCode() + culture.hashCode();
		}

		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof NameCultureKey))
			{
				return false;
			}
			NameCultureKey rhs = (NameCultureKey)obj;
			return (name.equals(rhs.name) && culture.equals(rhs.culture));
		}
	}

	/**
	 * Both flags start false until a row's gender sets them.
	 */
	private static class CultureGender
	{
		private boolean isMale = false;
		private boolean isFemale = false;
	}

	/**
	 * Filters variant names by their text alone.
	 */
	public static interface VariantFilter
	{
		public boolean accept(String name);
	}
}
