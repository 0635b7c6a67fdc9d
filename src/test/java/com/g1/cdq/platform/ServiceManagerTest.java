/*
 * Starts the platform once, for all tests, on a temporary home. The home holds a copy of the
 * sample bundle and a jar written here with one French first name. Results are checked as strings
 * through Queries.rows. Start waits until PIERRE, which only the built jar supplies, is found as a
 * token, so every test sees both bundles loaded; shutdown runs after all tests. Expected lists
 * compare order as well, except where a set is built.
 */
package com.g1.cdq.platform;

import static com.g1.cdq.platform.Queries.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.g1.cdq.platform.datamanager.Gender;
import com.g1.cdq.platform.datamanager.ModifiableQueryManager;
import com.g1.cdq.platform.datamanager.WritingSystem;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The platform started once on two bundles: the sample folder bundle and a real jar built here.
 */
class ServiceManagerTest {
  /**
   * Passed as the WritingSystems parameter of the variant queries; the Arabic case below uses
   * another set to show that rows are filtered by writing system.
   */
  private static final Set<WritingSystem> ROMANIZED = Collections.singleton(WritingSystem.Romanized);

  @TempDir
  static Path home;

  @BeforeAll
  static void start() throws Exception {
    Path ext = home.resolve("data/ext");
    // The sample bundle is a folder named sample.jar, copied file by file, while extra.jar below
    // is a real jar archive; both lie in data/ext under the home.
    Queries.copySample(ext.resolve("sample.jar"));
    try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(ext.resolve("extra.jar")))) {
      // Declares one segment of type FN that loads NP_TOKEN from tokens.txt and FIRST_NAMES from
      // names.txt; the entry names added below must match these fileName attributes.
      addEntry(jar, "dataset.xml", "<dataset name=\"extra\" rank=\"1\" version=\"1\"><database name=\"standard\">"
          + "<segmented-data><segment name=\"extra first names\" type=\"FN\">"
          + "<table-data destTable=\"NP_TOKEN\" fileName=\"tokens.txt\"/>"
          + "<table-data destTable=\"FIRST_NAMES\" fileName=\"names.txt\"/>"
          + "</segment></segmented-data></database></dataset>");
      addEntry(jar, "tokens.txt", "TOKEN_TEXT\nPIERRE\n");
      // Pipe-delimited with a header line, and the empty field leaves VARIANT_ID blank.
      addEntry(jar, "names.txt", "NAME_TEXT|CULTURE|GENDER|VARIANT_ID|WRITING_SYSTEM\nPIERRE|FRENCH|MASCULINE||1\n");
    }
    // Blocks until FindTokenTypes finds PIERRE, throwing if 30 s pass first.
    Queries.start(home, "PIERRE");
  }

  private static void addEntry(JarOutputStream jar, String name, String text) throws Exception {
    // Each entry must be closed before the next one is put.
    jar.putNextEntry(new JarEntry(name));
    jar.write(text.getBytes(StandardCharsets.UTF_8));
    jar.closeEntry();
  }

  @AfterAll
  static void shutdown() {
    ServiceManager.getInstance().shutdown();
  }

  @Test
  void loadsFolderAndJarBundles() {
    // "Pierre" in mixed case matches the upper-case row from the built jar, while JOHN comes from
    // the sample bundle.
    assertEquals(List.of("FN FRENCH MASCULINE"), rows("FindFirstNameCultureAndGender", "Culture,Gender", "Name", "Pierre"));
    assertEquals(List.of("FN ENGLISH MASCULINE"), rows("FindFirstNameCultureAndGender", "Culture,Gender", "Name", "John"));
  }

  @Test
  void findsTokenTypes() {
    // A token can belong to several segment types; the rows are compared as a set because their
    // order is not asserted.
    assertEquals(Set.of("FN", "LN"), new HashSet<String>(rows("FindTokenTypes", "", "Token", "JOHN")));
    assertEquals(List.of(), rows("FindTokenTypes", "", "Token", "NOBODY"));
  }

  @Test
  void mergesCultureAndGender() {
    // JEAN has rows from two cultures, and each comes back as its own row in this order.
    assertEquals(List.of("FN ENGLISH FEMININE", "FN FRENCH MASCULINE"), rows("FindFirstNameCultureAndGender", "Culture,Gender", "Name", "JEAN"));
    assertEquals(List.of("LN ENGLISH UNKNOWN"), rows("FindLastNameCultureAndGender", "Culture,Gender", "Name", "SMITH"));
    assertEquals(List.of("CFN ENGLISH FEMININE"), rows("FindCompoundFirstNameAndCulture", "Culture,Gender", "Name", "mary ann"));
  }

  @Test
  void findsTitleGender() {
    assertEquals(List.of("TI MASCULINE"), rows("FindTitleGender", "Gender", "Title", "MR"));
    assertEquals(List.of("TI NEUTRAL"), rows("FindTitleGender", "Gender", "Title", "DR"));
    assertEquals(List.of("TI UNKNOWN"), rows("FindTitleGender", "Gender", "Title", "SIR"));
  }

  @Test
  void findsFirstNameVariantsWithAndWithoutFilters() {
    String columns = "ToName,Culture,Gender";
    // Jean's variants come from three cultures; adding a Culture or Gender filter narrows the
    // rows, and an Arabic-only writing system leaves none.
    assertEquals(List.of("FN JANE ENGLISH FEMININE", "FN JEANNE FRENCH FEMININE", "FN JUAN SPANISH MASCULINE"),
        rows("FindFirstNameVariants", columns, "FromName", "Jean", "WritingSystems", ROMANIZED));
    assertEquals(List.of("FN JANE ENGLISH FEMININE"),
        rows("FindFirstNameVariants", columns, "FromName", "Jean", "Culture", "English", "WritingSystems", ROMANIZED));
    assertEquals(List.of("FN JUAN SPANISH MASCULINE"),
        rows("FindFirstNameVariants", columns, "FromName", "Jean", "Gender", Gender.MASCULINE, "WritingSystems", ROMANIZED));
    assertEquals(List.of(), rows("FindFirstNameVariants", columns, "FromName", "Jean", "WritingSystems",
        Collections.singleton(WritingSystem.Arabic)));
  }

  @Test
  void findsLastNameVariantsWithAndWithoutFilters() {
    String columns = "ToName,Culture,Gender";
    assertEquals(List.of("LN SMYTHE ENGLISH UNKNOWN", "LN SCHMIDT GERMAN UNKNOWN"),
        rows("FindLastNameVariants", columns, "FromName", "Smith", "WritingSystems", ROMANIZED));
    assertEquals(List.of("LN SMYTHE ENGLISH UNKNOWN"),
        rows("FindLastNameVariants", columns, "FromName", "Smith", "Culture", "english", "WritingSystems", ROMANIZED));
  }

  @Test
  void checksNameVariants() {
    assertEquals(List.of("FN true"), rows("CheckFirstNameVariants", "IsVariant", "FromName", "John", "ToName", "Jonathan"));
    // A pair that is not a variant gives no rows rather than a false row.
    assertEquals(List.of(), rows("CheckFirstNameVariants", "IsVariant", "FromName", "John", "ToName", "Jean"));
    assertEquals(List.of("LN true"), rows("CheckLastNameVariants", "IsVariant", "FromName", "Smith", "ToName", "Schmidt"));
    // The to-gender does not filter the from-name's rows, which are NEUTRAL here
    assertEquals(List.of("LN true"), rows("CheckLastNameVariants", "IsVariant", "FromName", "Smith", "ToName", "Schmidt",
        "ToGender", Gender.MASCULINE));
    // Setting the from-culture to English and the to-culture to German makes the Smith–Schmidt
    // pair match no rows.
    assertEquals(List.of(), rows("CheckLastNameVariants", "IsVariant", "FromName", "Smith", "ToName", "Schmidt",
        "FromCulture", "English", "ToCulture", "German"));
  }

  @Test
  void rejectsMissingAndMistypedParameters() {
    // Leaving out the Title parameter fails with IllegalStateException, and an Integer in place of
    // a string fails with IllegalArgumentException.
    assertThrows(IllegalStateException.class, () -> rows("FindTitleGender", "Gender"));
    assertThrows(IllegalArgumentException.class, () -> rows("FindTitleGender", "Gender", "Title", 42));
  }

  @Test
  void componentContextHandsOutQueryManagers() {
    ComponentContext context = ServiceManager.getInstance();
    // A query manager taken from the context must be released like a disposable one, hence the
    // finally block.
    ModifiableQueryManager queryManager = context.getQueryManager();
    try {
      assertEquals(List.of("TI FEMININE"), rows(queryManager, "FindTitleGender", "Gender", "Title", "MRS"));
    }
    finally {
      queryManager.release();
    }
  }
}
