package com.g1.cdq.platform.datamanager.dao.table;

/**
 * Converts string-based values into table objects.
 */
public interface TableValueConverter {
    /**
     * Converts the value into a suitable table object.
     * @param value the value to convert
     * @return  a table object
     */
    public Object convertValue(String value);
}
