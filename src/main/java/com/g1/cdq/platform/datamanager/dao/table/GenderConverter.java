/*
 * Turns a field's text into a Gender through Gender.valueOf, passing the text exactly as read,
 * with no trimming or case change.
 */
package com.g1.cdq.platform.datamanager.dao.table;

import com.g1.cdq.platform.datamanager.Gender;

public class GenderConverter implements TableValueConverter {
    public static final TableValueConverter INSTANCE = new GenderConverter();

    private GenderConverter() {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    public Object convertValue(String value) {
        return Gender.valueOf(value);
    }
}
