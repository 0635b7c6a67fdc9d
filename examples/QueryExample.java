/*
 * Runs five named queries for each command-line argument and prints every result row with its
 * segment type and whichever of four columns are set. The disposable query manager is released and
 * the platform shut down in the finally block, so both happen even when a query throws.
 */
import com.g1.cdq.platform.ServiceManager;
import com.g1.cdq.platform.datamanager.ModifiableQueryManager;
import com.g1.cdq.platform.datamanager.Query;
import com.g1.cdq.platform.datamanager.QueryResults;
import com.g1.cdq.platform.datamanager.WritingSystem;

import java.util.Collections;

/**
 * Starts the platform on the data under the cdq.home system property, waits for the first load
 * cycle, then runs the name queries for each name on the command line.
 */
public class QueryExample {
  private static final String[] QUERIES = { "FindTokenTypes", "FindFirstNameCultureAndGender",
      "FindLastNameCultureAndGender", "FindTitleGender", "FindFirstNameVariants" };
  /**
   * Matched to QUERIES by index, so both arrays must keep the same length and order; for example,
   * index 4 sets FromName on FindFirstNameVariants.
   */
  private static final String[] PARAMETERS = { "Token", "Name", "Name", "Title", "FromName" };

  public static void main(String[] args) throws InterruptedException {
    ServiceManager.getInstance().start();
    // The loader first runs 5 s after start.
    Thread.sleep(8000L);
    ModifiableQueryManager queryManager = ServiceManager.getInstance().createDisposableQueryManager();
    try {
      for (String name : args) {
        for (int i = 0; i < QUERIES.length; i++) {
          Query query = queryManager.getQuery(QUERIES[i]);
          query.setParameter(PARAMETERS[i], name);
          // Only the variants query also takes a WritingSystems set, limited here to Romanized.
          if (QUERIES[i].equals("FindFirstNameVariants")) {
            query.setParameter("WritingSystems", Collections.singleton(WritingSystem.Romanized));
          }
          QueryResults results = query.execute();
          while (results.nextResult()) {
            System.out.println(QUERIES[i] + "(" + name + "): " + results.getSegmentType() + " "
                + valueOf(results, "TokenType", "ToName", "Culture", "Gender"));
          }
        }
      }
    }
    finally {
      queryManager.release();
      ServiceManager.getInstance().shutdown();
    }
  }

  /**
   * Builds space-separated "column=value" pairs, skipping null columns, then trims the trailing
   * space. With TokenType null, Culture ENGLISH and Gender MASCULINE it returns "Culture=ENGLISH
   * Gender=MASCULINE"; with all four null it returns an empty string.
   */
  private static String valueOf(QueryResults results, String... columns) {
    StringBuilder sb = new StringBuilder();
    for (String column : columns) {
      if (results.getValue(column) != null) {
        sb.append(column).append('=').append(results.getValue(column)).append(' ');
      }
    }
    return sb.toString().trim();
  }
}
