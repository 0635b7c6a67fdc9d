/*
 * Parses a field as a decimal integer and looks up the WritingSystem for that number. Text that
 * does not parse, including text with surrounding spaces or null, yields null instead of an
 * exception.
 */
package com.g1.cdq.platform.datamanager.dao.table;

import com.g1.cdq.platform.datamanager.WritingSystem;

public class WritingSystemConverter implements TableValueConverter {
    public static final TableValueConverter INSTANCE = new WritingSystemConverter();

    private WritingSystemConverter() {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    public Object convertValue(String value) {
        WritingSystem ws = null;
        try {
            ws = WritingSystem.getWritingSystem(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            // ignore
        }
        return ws;
    }
}
