package com.g1.cdq.platform.datamanager.dao.table;

import com.g1.cdq.platform.datamanager.DataSegment;

import java.util.Comparator;

/**
 * Compares data segments by the rank of their datasets, in ascending
 * rank order.
 */
public class DataSegmentComparator implements Comparator {
    public static final Comparator INSTANCE = new DataSegmentComparator();

    /** Do not create instances of this class. */
    private DataSegmentComparator() {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    public int compare(Object o1, Object o2) {
        // Both arguments must be DataSegment instances whose getDataSet() is not null, or the cast
        // or the rank lookup throws.
        DataSegment seg1 = (DataSegment)o1;
        DataSegment seg2 = (DataSegment)o2;
        int rank1 = seg1.getDataSet().getRank();
        int rank2 = seg2.getDataSet().getRank();
        // A lower rank sorts first. For example, ranks 1 and 3 give -2, so the rank 1 segment
        // comes before the rank 3 segment.
        return rank1 - rank2;
    }
}
