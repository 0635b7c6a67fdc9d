package com.g1.cdq.common.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Static helpers for result sets.
 */
public final class ResultSetUtilities {
    private ResultSetUtilities() {
        // do nothing
    }

    /**
     * Closes the result set, if there is one, and swallows any SQLException.
     */
    public static void closeResultSetQuietly(ResultSet resultSet) {
        if (resultSet != null) {
            try {
                // A failed close is ignored, so a close in a finally block never masks the
                // exception already in flight.
                resultSet.close();
            } catch (SQLException e) {
                // ignore
            }
        }
    }
}
