package com.g1.cdq.platform.resourcemanager.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces ${name} placeholders in configuration values with system property values.
 *
 */
public final class PropertyUtilities {
    /**
     * Group 1 is the text between ${ and the first }. Placeholders don't nest.
     */
    private static final Pattern PROPERTY_PATTERN = Pattern.compile("\\$\\{([^}]*)\\}");

    private PropertyUtilities() {
    }

    /**
     * Tells whether any placeholder in the value names a system property that is not set.
     */
    public static boolean containsUndefinedSystemProperties(String value) {
        Matcher matcher = PROPERTY_PATTERN.matcher(value);
        while (matcher.find()) {
            // An empty name, as in ${}, makes System.getProperty throw IllegalArgumentException.
            if (System.getProperty(matcher.group(1)) == null)
                return true;
        }
        return false;
    }

    /**
     * Replaces each placeholder by its system property value; a placeholder naming a property that
     * is not set is left as it is.
     */
    public static String substituteSystemPropertyValues(String value) {
        Matcher matcher = PROPERTY_PATTERN.matcher(value);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // The default is the whole match, so an unset placeholder stays as written. With
            // cdq.home set to h, "${cdq.home}/data" becomes "h/data".
            String propertyValue = System.getProperty(matcher.group(1), matcher.group());
            // quoteReplacement keeps $ and \ in property values literal. Otherwise
            // appendReplacement reads them as group references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(propertyValue));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
