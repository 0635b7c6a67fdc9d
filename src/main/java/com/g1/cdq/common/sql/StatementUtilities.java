package com.g1.cdq.common.sql;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Static helpers for statements.
 */
public final class StatementUtilities {
    private StatementUtilities() {
        // do nothing
    }

    /**
     * Closes the statement, if there is one, and swallows any SQLException.
     */
    public static void closeStatementQuietly(Statement statement) {
        if (statement != null) {
            try {
                // Close failures are swallowed, so callers can close statements in finally blocks
                // without nested try.
                statement.close();
            } catch (SQLException e) {
                // ignore
            }
        }
    }
}
