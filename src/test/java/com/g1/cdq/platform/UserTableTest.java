/*
 * Starts the platform once on the sample bundle with an empty data/user folder. A fresh disposable
 * query manager is opened before each test and released after it, and tests lay user table files
 * over that session with modifyQueryDatabase. Each file is written under the home and resolved
 * through the resource manager's root folder. Assertions run through the session see the user
 * rows, while rows called without a manager use a separate one and see only the loaded data. One
 * test builds a table directly to check a child table against a removal in its parent.
 */
package com.g1.cdq.platform;

import static com.g1.cdq.platform.Queries.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.g1.cdq.platform.datamanager.ModifiableQueryManager;
import com.g1.cdq.platform.resourcemanager.ResourceFile;
import com.g1.cdq.platform.resourcemanager.ResourceManager;
import com.g1.cdq.platform.resourcemanager.ResourceManagerImpl;
import com.g1.cdq.platform.tablemanager.RegisterableTableType;
import com.g1.cdq.platform.tablemanager.Table2;
import com.g1.cdq.platform.tablemanager.TableRowIterator;
import com.g1.cdq.platform.tablemanager.impl2.BaseTableImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * User tables laid over one query session of the platform started on the sample bundle.
 */
class UserTableTest {
  @TempDir
  static Path home;

  /**
   * Replaced for each test, so a modification made in one test never reaches another.
   */
  private ModifiableQueryManager session;

  @BeforeAll
  static void start() throws Exception {
    Queries.copySample(home.resolve("data/ext/sample.jar"));
    // Created before start so that userTable can write its files here.
    Files.createDirectories(home.resolve("data/user"));
    Queries.start(home, "JOHN");
  }

  @AfterAll
  static void shutdown() {
    ServiceManager.getInstance().shutdown();
  }

  @BeforeEach
  void openSession() {
    session = ServiceManager.getInstance().createDisposableQueryManager();
  }

  @AfterEach
  void releaseSession() {
    session.release();
  }

  /** Writes a user table file under ${cdq.home}/data/user and resolves it as a caller would. */
  private static ResourceFile userTable(String name, String blocks) throws Exception {
    Files.writeString(home.resolve("data/user").resolve(name), "<user-table>" + blocks + "</user-table>");
    // Resolves "/data/user/" plus the name from the root folder of the thread-local manager for
    // "datamanager"; the cast relies on the path naming a file.
    ResourceManager resourceManager = ResourceManagerImpl.getThreadLocalInstance("datamanager");
    return (ResourceFile) resourceManager.resolveResourcePath(resourceManager.getRootFolder(), "/data/user/" + name);
  }

  @Test
  void firstNamesFileAddsAndDeletesRowsInItsSessionOnly() throws Exception {
    // One file carries an added block and a deleted block, each with a header line; deleting
    // JOHN's ENGLISH MASCULINE row hides John in this session.
    session.modifyQueryDatabase("FirstNames", userTable("first-names.xml",
        "<added delimiter=\"|\">\nFirstName|Gender|Culture\nMAREK|MASCULINE|POLISH\nJEAN|FEMININE|ZULU\n</added>"
        + "<deleted delimiter=\"|\">\nFirstName|Gender|Culture\nJOHN|MASCULINE|ENGLISH\n</deleted>"));
    assertEquals(List.of("FN POLISH MASCULINE"), rows(session, "FindFirstNameCultureAndGender", "Culture,Gender", "Name", "Marek"));
    // The added name also becomes a token of type FN.
    assertEquals(List.of("FN"), rows(session, "FindTokenTypes", "", "Token", "MAREK"));
    assertEquals(List.of(), rows(session, "FindFirstNameCultureAndGender", "Culture,Gender", "Name", "John"));
    // A user row outranks the loaded rows of its segment type, whatever its culture
    assertEquals(List.of("FN ZULU FEMININE"), rows(session, "FindFirstNameCultureAndGender", "Culture,Gender", "Name", "Jean"));

    // These queries run through a new query manager, so John is still found and Marek is not.
    assertEquals(List.of("FN ENGLISH MASCULINE"), rows("FindFirstNameCultureAndGender", "Culture,Gender", "Name", "John"));
    assertEquals(List.of(), rows("FindFirstNameCultureAndGender", "Culture,Gender", "Name", "Marek"));
  }

  @Test
  void titlesFileAddsAndDeletesTitles() throws Exception {
    // Comma-delimited blocks, with the header on the first line of text.
    session.modifyQueryDatabase("Titles", userTable("titles.xml",
        "<added delimiter=\",\">LookupValue,Gender\nSIR,MASCULINE</added>"
        + "<deleted delimiter=\",\">LookupValue,Gender\nDR,NEUTRAL</deleted>"));
    assertEquals(List.of("TI MASCULINE"), rows(session, "FindTitleGender", "Gender", "Title", "SIR"));
    // With DR deleted, the title's gender comes back as UNKNOWN.
    assertEquals(List.of("TI UNKNOWN"), rows(session, "FindTitleGender", "Gender", "Title", "DR"));
  }

  @Test
  void skipsBlocksWhoseHeaderDoesNotFitTheMapping() throws Exception {
    // The first added block's header lacks columns the FirstNames table needs, and the deleted
    // block uses other column names, so both are skipped while the second added block still
    // applies. As a result, MAREK stays unknown, PAVEL is added and JOHN survives.
    session.modifyQueryDatabase("FirstNames", userTable("short-header.xml",
        "<added delimiter=\"|\">\nFirstName\nMAREK\n</added>"
        + "<added delimiter=\"|\">\nFirstName|Gender|Culture\nPAVEL|MASCULINE|CZECH\n</added>"
        + "<deleted delimiter=\"|\">\nName|Sex\nJOHN|MASCULINE\n</deleted>"));
    assertEquals(List.of(), rows(session, "FindFirstNameCultureAndGender", "Culture,Gender", "Name", "MAREK"));
    assertEquals(List.of("FN CZECH MASCULINE"), rows(session, "FindFirstNameCultureAndGender", "Culture,Gender", "Name", "PAVEL"));
    assertEquals(List.of("FN ENGLISH MASCULINE"), rows(session, "FindFirstNameCultureAndGender", "Culture,Gender", "Name", "JOHN"));
  }

  @Test
  void sessionTableSkipsRowsRemovedFromTheLoadedTableSinceItsRebuild() {
    RegisterableTableType type = new RegisterableTableType("NAMES");
    type.addTableColumn("NAME", String.class, String.CASE_INSENSITIVE_ORDER);
    type.addTableIndex("IDX_NAME", List.of("NAME"), List.of(Boolean.TRUE));
    BaseTableImpl loaded = new BaseTableImpl(type);
    loaded.addRow(new Object[] { "ANN" });
    loaded.addRow(new Object[] { "BOB" });
    loaded.rebuild();
    // The child filters out rows whose first value is ZOE and is made after the first rebuild. The
    // parent is then rebuilt again and its first row removed, yet BOB must still be found through
    // the child's index.
    Table2 sessionTable = loaded.spawnChild(row -> !"ZOE".equals(row[0]));
    loaded.rebuild();
    TableRowIterator rowIterator = loaded.rowIterator();
    rowIterator.next();
    rowIterator.remove();
    assertTrue(sessionTable.findRows("IDX_NAME", new Object[] { "BOB" }).hasNext());
  }

  @Test
  void refusesUnregisteredTypesAndChangesAfterTheFirstExecute() throws Exception {
    ResourceFile file = userTable("empty.xml", "");
    // Nicknames is refused as an unregistered type, and after the session has executed a query
    // even the registered Titles type is refused.
    assertThrows(IllegalArgumentException.class, () -> session.modifyQueryDatabase("Nicknames", file));
    rows(session, "FindTitleGender", "Gender", "Title", "MR");
    assertThrows(UnsupportedOperationException.class, () -> session.modifyQueryDatabase("Titles", file));
  }
}
