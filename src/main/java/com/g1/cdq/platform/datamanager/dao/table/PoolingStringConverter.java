/*
 * Normalizes text fields to trimmed upper case and hands back one shared String per distinct
 * normalized value, so repeated values in loaded rows share one instance.
 */
package com.g1.cdq.platform.datamanager.dao.table;

import java.util.HashMap;
import java.util.Map;

public class PoolingStringConverter implements TableValueConverter {
    private Map<String, String> _pooledStrings;

    public PoolingStringConverter() {
        _pooledStrings = new HashMap<String, String>();
    }

    /**
     * {@inheritDoc}
     */
    public Object convertValue(String value) {
        value = value.trim().toUpperCase();  // normalize before pooling so equal values share one instance
        String cachedValue = _pooledStrings.get(value);
        // The map keeps growing until emptyPool is called; TableDataSetDAO calls it when a dataset
        // is marked complete.
        if (cachedValue == null) {
            cachedValue = value;
            _pooledStrings.put(value, value);
        }
        return cachedValue;
    }

    /**
     * Empties the string pool.
     */
    public void emptyPool() {
        _pooledStrings.clear();
    }
}
