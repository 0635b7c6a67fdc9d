package com.g1.cdq.common.lang;

/**
 * Static helpers for strings.
 */
public final class StringUtilities {
    private StringUtilities() {
        // do nothing
    }

    /**
     * Returns whether the value is null, empty or only white space.
     */
    public static boolean isBlank(String value) {
        // trim strips only characters up to U+0020, so other Unicode spaces count as content.
        return value == null || value.trim().length() == 0;
    }
}
