package com.g1.cdq.platform.datamanager;

/**
 * Defines constants that can be used to define the name of each type of user table. When using the standard user tables,
 * the recommended way to reference the table names is to use the constants in this class. If custom user tables are added,
 * then those tables should define their own publicly available table name constants.
 */
public final class UserTableNames
{
    private UserTableNames()
    {
    }

    /**
     * Table names are case-sensitive strings; the PREPOSITIONS constant maps to
     * "CompanyPrepositions".
     */
    public static final String FIRST_NAMES = "FirstNames";
    public static final String LAST_NAMES = "LastNames";
    public static final String COMPANY_TERMS = "CompanyTerms";
    public static final String COMPANY_SUFFIXES = "CompanySuffixes";
    public static final String MATURITY_SUFFIXES = "MaturitySuffixes";
    public static final String GENERAL_SUFFIXES = "GeneralSuffixes";
    public static final String TITLES = "Titles";
    public static final String PREPOSITIONS = "CompanyPrepositions";
    public static final String LAST_NAME_PREFIXES = "LastNamePrefixes";
    public static final String CONJUNCTIONS = "Conjunctions";
    public static final String COMMAS = "Commas";
    public static final String HYPHENS = "Hyphens";
    public static final String COMPOUND_FIRST_NAMES = "CompoundFirstNames";
    /**
     * Custom tables should define their own constants rather than add to this class.
     */
    public static final String ACCOUNT_DESCRIPTIONS = "AccountDescriptions";
}
