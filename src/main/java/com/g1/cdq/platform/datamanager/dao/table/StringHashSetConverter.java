/*
 * Parses a field into an insertion-ordered set of upper-case, trimmed tokens, after dropping the
 * field's first and last characters.
 */
package com.g1.cdq.platform.datamanager.dao.table;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class StringHashSetConverter implements TableValueConverter {
    public static final TableValueConverter INSTANCE = new StringHashSetConverter();

    private static final String DELIM = "\\,";

    private StringHashSetConverter() {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    public Object convertValue(String value) {
        Set<String> set = new LinkedHashSet<String>();
        // The value needs at least two characters for substring. StringTokenizer splits on each
        // character of DELIM, backslash or comma, so "[a, b,a]" gives tokens A, " B", A, which
        // trim and deduplicate to {A, B}.
        StringTokenizer tokenizer = new StringTokenizer(value.substring(1, value.length() - 1).toUpperCase(), DELIM);
        while (tokenizer.hasMoreTokens()) {
            set.add(tokenizer.nextToken().trim());
        }
        return set;
    }
}
