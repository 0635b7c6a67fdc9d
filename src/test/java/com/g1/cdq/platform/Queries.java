package com.g1.cdq.platform;

import com.g1.cdq.platform.datamanager.ModifiableQueryManager;
import com.g1.cdq.platform.datamanager.Query;
import com.g1.cdq.platform.datamanager.QueryManager;
import com.g1.cdq.platform.datamanager.QueryResults;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Test helpers: a copy of the sample bundle, starting the platform on it, and query results as
 * "SEGMENT value value" strings.
 */
public final class Queries {
  /**
   * A folder named like a jar, not a jar file. Files.list in copySample needs a directory.
   */
  public static final Path SAMPLE_BUNDLE = Paths.get("examples", "data", "ext", "sample.jar");

  private Queries() {}

  /** Copies the sample bundle into the given bundle folder. */
  public static void copySample(Path target) throws IOException {
    Files.createDirectories(target);
    // Files.list holds the directory open until the stream is closed.
    try (Stream<Path> files = Files.list(SAMPLE_BUNDLE)) {
      for (Path file : (Iterable<Path>) files::iterator) {
        // A flat copy: subfolders become empty folders. It fails if a target file already exists,
        // so the target must be fresh.
        Files.copy(file, target.resolve(file.getFileName()));
      }
    }
  }

  /** Starts the platform on the given home and waits until the token is found. */
  public static void start(Path home, String token) throws InterruptedException {
    // Set before start so the platform finds the bundles under this home.
    System.setProperty("cdq.home", home.toString());
    ServiceManager.getInstance().start();
    long deadline = System.currentTimeMillis() + 30000L;
    // Polls until a token from the bundle is found, so tests never run against half-loaded data.
    // It gives up after 30 s.
    while (rows("FindTokenTypes", "", "Token", token).isEmpty()) {
      if (System.currentTimeMillis() > deadline) {
        throw new IllegalStateException("The bundles were not loaded in time");
      }
      Thread.sleep(200L);
    }
  }

  /** Runs a query through a query manager of its own. */
  public static List<String> rows(String queryName, String columns, Object... parameters) {
    ModifiableQueryManager queryManager = ServiceManager.getInstance().createDisposableQueryManager();
    try {
      return rows(queryManager, queryName, columns, parameters);
    }
    finally {
      // Released even when the query throws.
      queryManager.release();
    }
  }

  /** Runs a query, given as name/value pairs of parameters, and lists the comma-separated columns. */
  public static List<String> rows(QueryManager queryManager, String queryName, String columns, Object... parameters) {
    Query query = queryManager.getQuery(queryName);
    // Parameters alternate name, value. An odd count throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < parameters.length; i += 2) {
      query.setParameter((String) parameters[i], parameters[i + 1]);
    }
    QueryResults results = query.execute();
    List<String> rows = new ArrayList<String>();
    while (results.nextResult()) {
      StringBuilder row = new StringBuilder(results.getSegmentType());
      // An empty columns string splits into one empty name, which is skipped, so the row holds
      // only the segment type. A null value prints as "null".
      for (String column : columns.split(",")) {
        if (!column.isEmpty()) {
          row.append(' ').append(results.getValue(column));
        }
      }
      rows.add(row.toString());
    }
    return rows;
  }
}
