/*
 * Runs a DataManager against folder bundles under a temporary home and checks, through the
 * FindFirstNameCultureAndGender query, what each load cycle leaves queryable. Each test builds and
 * starts a fresh manager, writes or edits bundles under data/ext, calls getLoader().load() and
 * reads rows back with cultures. After each test the manager is shut down and data/ext is emptied,
 * because the home folder is static and so shared by every test of the class.
 */
package com.g1.cdq.platform.datamanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.g1.cdq.platform.Queries;
import com.g1.cdq.platform.datamanager.dao.table.TableDAOFactory;
import com.g1.cdq.platform.datamanager.dao.table.TableDatabaseInitializer;
import com.g1.cdq.platform.datamanager.query.table.TableQuerySpiFactory;
import com.g1.cdq.platform.resourcemanager.ResourceManagerImpl;
import com.g1.cdq.platform.tablemanager.TableManager2;
import com.g1.cdq.platform.tablemanager.TableManager2Impl;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DataManagers of the test's own, built as ServiceManager builds them, on bundles in a temporary
 * home; the load cycle is driven through getLoader().
 */
class DataManagerTest {
  @TempDir
  static Path home;

  private Path ext;
  private DataManager dataManager;

  @BeforeEach
  void start() throws Exception {
    ext = Files.createDirectories(home.resolve("data/ext"));
    System.setProperty("cdq.home", home.toString());
    TableManager2 tableManager = new TableManager2Impl();
    dataManager = new DataManager();
    dataManager.initialize(new TableDatabaseInitializer(tableManager), new TableDAOFactory(tableManager),
                           new TableQuerySpiFactory(tableManager), ResourceManagerImpl.getThreadLocalInstance("datamanager"));
    dataManager.start();
  }

  @AfterEach
  void shutdown() throws Exception {
    dataManager.shutdown();
    try (var files = Files.walk(ext)) {
      // Sorting paths in reverse order puts each file ahead of its own folder, so every folder is
      // already empty when it is deleted; ext itself is kept for the next test.
      files.sorted((a, b) -> b.compareTo(a)).filter(path -> !path.equals(ext)).forEach(path -> path.toFile().delete());
    }
  }

  /**
   * Returns one string per row, segment type first and then Culture and Gender, for example "FN
   * FRENCH MASCULINE"; the query manager is released in finally even when the query throws.
   */
  private List<String> cultures(String name) {
    ModifiableQueryManager queryManager = dataManager.createQueryManager();
    try {
      return Queries.rows(queryManager, "FindFirstNameCultureAndGender", "Culture,Gender", "Name", name);
    }
    finally {
      queryManager.release();
    }
  }

  /**
   * Builds a bundle as a plain folder named name.jar holding dataset.xml, which sends names.txt
   * into FIRST_NAMES under an FN segment, and a pipe-separated names.txt whose first row names the
   * columns.
   */
  private void writeBundle(String name, int rank, String firstNames) throws Exception {
    Path bundle = Files.createDirectories(ext.resolve(name + ".jar"));
    Files.writeString(bundle.resolve("dataset.xml"), "<dataset name=\"" + name + "\" rank=\"" + rank + "\" version=\"1\">"
        + "<database name=\"standard\"><segmented-data><segment name=\"names\" type=\"FN\">"
        + "<table-data destTable=\"FIRST_NAMES\" fileName=\"names.txt\"/></segment></segmented-data></database></dataset>");
    Files.writeString(bundle.resolve("names.txt"), "NAME_TEXT|CULTURE|GENDER\n" + firstNames);
  }

  @Test
  void answersNoRowsBeforeAnyBundleLoads() {
    assertEquals(List.of(), cultures("JOHN"));
  }

  @Test
  void answersOnlyTheHighestRankedBundleOfASegmentType() throws Exception {
    // Both bundles fill the FN segment type; rank 2 outranks rank 1, so PIERRE answers FRENCH
    // MASCULINE only and the BELGIAN row of the lower bundle is not returned.
    writeBundle("low", 1, "PIERRE|BELGIAN|FEMININE\n");
    writeBundle("high", 2, "PIERRE|FRENCH|MASCULINE\n");
    dataManager.getLoader().load();
    assertEquals(List.of("FN FRENCH MASCULINE"), cultures("PIERRE"));
  }

  @Test
  void reloadsAChangedBundleAndPurgesARemovedOne() throws Exception {
    Path bundle = ext.resolve("sample.jar");
    Queries.copySample(bundle);
    dataManager.getLoader().load();
    assertEquals(List.of("FN ENGLISH MASCULINE"), cultures("JOHN"));

    Path dataset = bundle.resolve("dataset.xml");
    // The dataset version is raised from 1 to 2 along with the edit to first_names.txt, and the
    // next load is expected to answer IRISH instead of ENGLISH.
    Files.writeString(dataset, Files.readString(dataset).replace("version=\"1\"", "version=\"2\""));
    Path firstNames = bundle.resolve("first_names.txt");
    Files.writeString(firstNames, Files.readString(firstNames).replace("JOHN|ENGLISH", "JOHN|IRISH"));
    dataManager.getLoader().load();
    assertEquals(List.of("FN IRISH MASCULINE"), cultures("JOHN"));

    // Files.list reaches only the bundle's direct entries; once they are deleted the empty folder
    // can go, and the next load is expected to leave no JOHN row.
    try (var files = Files.list(bundle)) {
      files.forEach(path -> path.toFile().delete());
    }
    Files.delete(bundle);
    dataManager.getLoader().load();
    assertEquals(List.of(), cultures("JOHN"));
  }

  @Test
  void shutdownEndsTheLoaderTimer() throws Exception {
    // Collects the threads carrying the Timer- prefix that java.util.Timer gives its threads,
    // while the manager started in start is still running.
    Set<Thread> timers = new HashSet<Thread>();
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().startsWith("Timer-")) {
        timers.add(thread);
      }
    }
    assertFalse(timers.isEmpty());
    // Each timer gets up to five seconds to end after shutdown before the test fails; the
    // AfterEach method then calls shutdown a second time on the same manager.
    dataManager.shutdown();
    for (Thread timer : timers) {
      timer.join(5000L);
      assertFalse(timer.isAlive());
    }
  }
}
