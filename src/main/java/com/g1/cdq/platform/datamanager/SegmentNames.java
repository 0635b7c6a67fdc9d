package com.g1.cdq.platform.datamanager;

/**
 * Defines constants that can be used to define the name of each standard segment. When using the standard segments,
 * the recommended way to reference the segments is to use the constants in this class. If custom segments are added,
 * then those segments should define their own publicly available segment name constants.
 */
public final class SegmentNames
{
    private SegmentNames()
    {
    }

    /**
     * These short codes are the segment keys; a renamed value no longer matches any segment name
     * read from configuration.
     */
    public static final String SEGMENT_FIRST_NAMES          = "FN";
    public static final String SEGMENT_COMPOUND_FIRST_NAMES = "CFN";
    public static final String SEGMENT_LAST_NAMES           = "LN";
    public static final String SEGMENT_LAST_NAME_PREFIXES   = "LNP";
    public static final String SEGMENT_COMPANY_SUFFIXES     = "CS";
    public static final String SEGMENT_MATURITY_SUFFIXES    = "MS";
    public static final String SEGMENT_GENERAL_SUFFIXES     = "GS";
    public static final String SEGMENT_COMMAS               = "COM";
    public static final String SEGMENT_HYPHENS              = "HYP";
    public static final String SEGMENT_CONJUNCTIONS         = "CNJ";
    public static final String SEGMENT_COMPANY_TERMS        = "CT";
    public static final String SEGMENT_COMPANY_PREPOSITIONS = "CP";
    public static final String SEGMENT_ACCOUNT_DESCRIPTIONS = "ACC";
    /**
     * Each constant has a matching table-name constant in UserTableNames, but nothing in this
     * class ties the two together.
     */
    public static final String SEGMENT_TITLES               = "TI";
}
