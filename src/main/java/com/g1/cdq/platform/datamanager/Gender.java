package com.g1.cdq.platform.datamanager;

/**
 * An enumeration of the genders a name or title can carry. Data files and user tables name the
 * constants exactly.
 */
public enum Gender
{
    /**
     * Renaming a constant breaks data and user table files that spell the old name.
     */
    FEMININE,
    MASCULINE,
    AMBIGUOUS,
    NEUTRAL,
    UNKNOWN
}
