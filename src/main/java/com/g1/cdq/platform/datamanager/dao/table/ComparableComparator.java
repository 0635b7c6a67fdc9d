package com.g1.cdq.platform.datamanager.dao.table;

import java.util.Comparator;

/**
 * Compares two column values by their natural order; both must be Comparable.
 */
public class ComparableComparator implements Comparator {
    /**
     * Stateless, so this one shared instance serves every caller.
     */
    public static final Comparator INSTANCE = new ComparableComparator();

    /** Do not create instances of this class. */
    private ComparableComparator() {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    public int compare(Object o1, Object o2) {
        // Throws ClassCastException for a non-Comparable value and NullPointerException when o1 is
        // null.
        return ((Comparable)o1).compareTo(o2);
    }
}
