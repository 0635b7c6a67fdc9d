/*
 * Seeds an in-memory H2 database with ranked data sets and segments, name tokens, culture and
 * gender tables and name variants, then runs each JDBC query strategy on that connection and
 * compares what it reports. run drives a strategy through setUp, one setParameter per name/value
 * pair, execute and tearDown, while RecordingBuilder turns every result into a string of segment
 * type and column values. The connection and all rows are built once before the tests and closed
 * after them, and no test writes to them.
 */
package com.g1.cdq.platform.datamanager.query.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.g1.cdq.platform.datamanager.QueryResults;
import com.g1.cdq.platform.datamanager.query.JdbcQueryStrategy;
import com.g1.cdq.platform.datamanager.query.QueryResultsBuilder;
import com.g1.cdq.platform.datamanager.query.jdbc.nameparser.FindCompoundFirstNameCultureAndGenderQuery;
import com.g1.cdq.platform.datamanager.query.jdbc.nameparser.FindFirstNameCultureAndGenderQuery;
import com.g1.cdq.platform.datamanager.query.jdbc.nameparser.FindLastNameCultureAndGenderQuery;
import com.g1.cdq.platform.datamanager.query.jdbc.nameparser.FindNameTokenQuery;
import com.g1.cdq.platform.datamanager.query.jdbc.nameparser.FindTitleGenderQuery;
import com.g1.cdq.platform.datamanager.query.jdbc.namevariant.CheckNameVariantsQuery;
import com.g1.cdq.platform.datamanager.query.jdbc.namevariant.FindFirstNameVariantsQuery;
import com.g1.cdq.platform.datamanager.query.jdbc.namevariant.FindLastNameVariantsQuery;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The JDBC query strategies on a caller's connection to an in-memory H2 database.
 */
class JdbcQueryStrategyTest {
  /**
   * Ids shared by the inserts and the expected strings: culture ids 1 to 3, gender ids 1 and 2,
   * and name type ids in NAME_CULTURE and NAME_VARIATION where LAST is 1 and FIRST is 2.
   */
  private static final int ENGLISH = 1, FRENCH = 2, GERMAN = 3, MALE = 1, FEMALE = 2, LAST = 1, FIRST = 2;

  private static Connection conn;

  @BeforeAll
  static void createDatabase() throws Exception {
    // An H2 mem database lives only while a connection to it is open, so this one static
    // connection keeps the rows for every test until closeDatabase.
    conn = DriverManager.getConnection("jdbc:h2:mem:names");
    try (Statement stmt = conn.createStatement()) {
      stmt.execute("CREATE TABLE DATASET (ID INT, RANK INT)");
      stmt.execute("CREATE TABLE DATA_SEGMENT (ID INT, DATASET_ID INT, TYPE VARCHAR(8))");
      stmt.execute("CREATE TABLE NP_TOKEN (ID INT, SEGMENT_ID INT, TOKEN_TEXT VARCHAR(40))");
      stmt.execute("CREATE TABLE CULTURE (ID INT, CULTURE_NAME VARCHAR(40))");
      stmt.execute("CREATE TABLE GENDER (ID INT, GENDER_NAME VARCHAR(8))");
      stmt.execute("CREATE TABLE FIRST_NAMES (SEGMENT_ID INT, NAME_ID INT, CULTURE_ID INT, GENDER_ID INT)");
      stmt.execute("CREATE TABLE LAST_NAMES (SEGMENT_ID INT, NAME_ID INT, CULTURE_ID INT, GENDER_ID INT)");
      stmt.execute("CREATE TABLE COMPOUND_FIRST_NAMES (SEGMENT_ID INT, NAME_TEXT VARCHAR(40), CULTURE_ID INT, GENDER_ID INT)");
      stmt.execute("CREATE TABLE TITLES (SEGMENT_ID INT, TITLE_ID INT, GENDER_ID INT)");
      stmt.execute("CREATE TABLE NAME (ID INT, SEGMENT_ID INT, NAME_TEXT VARCHAR(40))");
      stmt.execute("CREATE TABLE NAME_CULTURE (SEGMENT_ID INT, NAME_ID INT, CULTURE_ID INT, GENDER_ID INT, NAME_TYPE_ID INT)");
      stmt.execute("CREATE TABLE NAME_VARIATION (SEGMENT_ID INT, FROM_NAME_ID INT, TO_NAME_ID INT, NAME_TYPE_ID INT)");
    }
    // Data set 2 has the higher rank; segments 10 and 20 are both FN, one in each data set, while
    // segments 11 to 13 exist only in data set 1.
    insert("DATASET", 1, 1);
    insert("DATASET", 2, 2);
    insert("DATA_SEGMENT", 10, 1, "FN");
    insert("DATA_SEGMENT", 20, 2, "FN");
    insert("DATA_SEGMENT", 11, 1, "LN");
    insert("DATA_SEGMENT", 12, 1, "TI");
    insert("DATA_SEGMENT", 13, 1, "CFN");
    insert("CULTURE", ENGLISH, "English");
    insert("CULTURE", FRENCH, "French");
    insert("CULTURE", GERMAN, "German");
    insert("GENDER", MALE, "M");
    insert("GENDER", FEMALE, "F");
    // JEAN as a first name in both data sets and as a last name in the lower one
    insert("NP_TOKEN", 1, 10, "JEAN");
    insert("NP_TOKEN", 2, 20, "JEAN");
    insert("NP_TOKEN", 3, 11, "JEAN");
    // For JEAN as a first name only token 2 of segment 20, at rank 2, counts: English female and
    // male merge into English A and French male stays M, while the German female row of segment 10
    // falls away with the lower rank.
    insert("FIRST_NAMES", 10, 1, GERMAN, FEMALE);
    insert("FIRST_NAMES", 20, 2, ENGLISH, FEMALE);
    insert("FIRST_NAMES", 20, 2, ENGLISH, MALE);
    insert("FIRST_NAMES", 20, 2, FRENCH, MALE);
    insert("LAST_NAMES", 11, 3, FRENCH, MALE);
    // Compound first names are matched on NAME_TEXT itself rather than through an NP_TOKEN id.
    insert("COMPOUND_FIRST_NAMES", 13, "MARY ANN", ENGLISH, FEMALE);
    // DR carries both genders and MRS only female; JEAN has tokens but no TITLES rows.
    insert("NP_TOKEN", 4, 12, "DR");
    insert("TITLES", 12, 4, MALE);
    insert("TITLES", 12, 4, FEMALE);
    insert("NP_TOKEN", 5, 12, "MRS");
    insert("TITLES", 12, 5, FEMALE);
    // First-name variants of JOHN, who is English and German masculine and French feminine
    String[] firstNames = { "JOHN", "JON", "JEAN", "JEANNE", "JOHANN", "JOHANNA" };
    // Each row of firstCultures pairs with the name index at the same position in
    // firstCultureNames: rows 0 to 2 belong to JOHN, then one row each for JON English M, JEAN
    // French M, JEANNE French F, JOHANN German M and JOHANNA German F.
    int[][] firstCultures = { { ENGLISH, MALE }, { GERMAN, MALE }, { FRENCH, FEMALE }, { ENGLISH, MALE },
        { FRENCH, MALE }, { FRENCH, FEMALE }, { GERMAN, MALE }, { GERMAN, FEMALE } };
    int[] firstCultureNames = { 0, 0, 0, 1, 2, 3, 4, 5 };
    for (int i = 0; i < firstNames.length; i++) {
      // Names get ids 100 to 105 in segment 14, and each of 101 to 105 is linked as a first-name
      // variant from JOHN's id 100, in that direction only.
      insert("NAME", 100 + i, 14, firstNames[i]);
      if (i > 0) {
        insert("NAME_VARIATION", 14, 100, 100 + i, FIRST);
      }
    }
    for (int i = 0; i < firstCultures.length; i++) {
      insert("NAME_CULTURE", 14, 100 + firstCultureNames[i], firstCultures[i][0], firstCultures[i][1], FIRST);
    }
    // Last-name variants of SMITH, who is English and German
    insert("NAME", 200, 14, "SMITH");
    insert("NAME", 201, 14, "SMYTHE");
    insert("NAME", 202, 14, "SCHMIDT");
    insert("NAME_CULTURE", 14, 200, ENGLISH, MALE, LAST);
    insert("NAME_CULTURE", 14, 200, GERMAN, MALE, LAST);
    insert("NAME_CULTURE", 14, 201, ENGLISH, MALE, LAST);
    insert("NAME_CULTURE", 14, 202, GERMAN, MALE, LAST);
    insert("NAME_VARIATION", 14, 200, 201, LAST);
    insert("NAME_VARIATION", 14, 200, 202, LAST);
  }

  private static void insert(String table, Object... values) throws Exception {
    // Builds one placeholder per value, for example three values give "?,?,?"; every call passes
    // at least one value, since repeat refuses a negative count.
    String placeholders = "?" + ",?".repeat(values.length - 1);
    try (PreparedStatement stmt = conn.prepareStatement("INSERT INTO " + table + " VALUES (" + placeholders + ")")) {
      for (int i = 0; i < values.length; i++) {
        stmt.setObject(i + 1, values[i]);
      }
      stmt.executeUpdate();
    }
  }

  @AfterAll
  static void closeDatabase() throws Exception {
    conn.close();
  }

  /** Runs a strategy as a caller does, with name/value pairs of parameters. */
  private static List<String> run(JdbcQueryStrategy strategy, Object... parameters) throws Exception {
    // setUp binds the strategy to the shared connection, and tearDown sits in finally so it runs
    // even when setParameter or execute throws, as in aMissingNameIsRefused.
    RecordingBuilder builder = new RecordingBuilder();
    strategy.setUp(conn);
    try {
      // Reads parameters two at a time as name then value, so every caller passes an even number
      // of them.
      for (int i = 0; i < parameters.length; i += 2) {
        strategy.setParameter((String) parameters[i], parameters[i + 1]);
      }
      strategy.execute(builder);
    }
    finally {
      strategy.tearDown();
    }
    return builder.rows;
  }

  /** Records each result as "SEGMENT value value". */
  private static class RecordingBuilder implements QueryResultsBuilder {
    private List<String> rows = new ArrayList<String>();
    private StringBuilder row;

    public void beginResult() {
      row = new StringBuilder();
    }

    /**
     * Each value is prefixed with a space, which separates it from the segment type and from the
     * previous column.
     */
    public void setColumn(int position, Object value) {
      row.append(' ').append(value);
    }

    /**
     * Inserting at index 0 puts the segment type ahead of the columns, so a result reads "FN JEAN"
     * whether this call comes before or after setColumn.
     */
    public void setSegmentType(String segmentType) {
      row.insert(0, segmentType);
    }

    public void endResult() {
      rows.add(row.toString());
    }

    public QueryResults getQueryResults() {
      return null;
    }
  }

  @Test
  void tokenLookupKeepsTheTopRankPerSegmentType() throws Exception {
    // JEAN has tokens in FN segments 10 and 20 and in LN segment 11, yet only one FN and one LN
    // row are expected.
    assertEquals(List.of("FN JEAN", "LN JEAN"), run(new FindNameTokenQuery(), "TokenText", "JEAN"));
  }

  @Test
  void cultureAndGenderLookupsMergeGendersPerCultureAtTheTopRank() throws Exception {
    // Compared as sets, since the order of the two culture rows is not checked.
    assertEquals(Set.of("FN JEAN English A", "FN JEAN French M"),
        new HashSet<String>(run(new FindFirstNameCultureAndGenderQuery(), "FirstName", "JEAN")));
    // LN segment 11 is the only last-name segment, so its French male row stands even at rank 1.
    assertEquals(List.of("LN JEAN French M"), run(new FindLastNameCultureAndGenderQuery(), "LastName", "JEAN"));
    assertEquals(List.of("CFN MARY ANN English F"),
        run(new FindCompoundFirstNameCultureAndGenderQuery(), "CompoundFirstName", "MARY ANN"));
  }

  @Test
  void titleGenderFoldsAllRowsIntoOneAndAnswersNothingForAnUnknownTitle() throws Exception {
    // The two DR rows fold into one with gender A; JEAN, without title rows, yields no result at
    // all rather than an empty one.
    assertEquals(List.of("TI DR A"), run(new FindTitleGenderQuery(), "Title", "DR"));
    assertEquals(List.of("TI MRS F"), run(new FindTitleGenderQuery(), "Title", "MRS"));
    assertEquals(List.of(), run(new FindTitleGenderQuery(), "Title", "JEAN"));
  }

  @Test
  void firstNameVariantsFollowTheCultureAndGenderFilters() throws Exception {
    // Unfiltered, each variant of JOHN comes back once per culture row of the variant, with
    // culture names in capitals although CULTURE stores them as English, French and German.
    assertEquals(Set.of("NV JON ENGLISH M", "NV JEAN FRENCH M", "NV JEANNE FRENCH F", "NV JOHANN GERMAN M", "NV JOHANNA GERMAN F"),
        new HashSet<String>(run(new FindFirstNameVariantsQuery(), "FirstName", "JOHN")));
    // The culture filter is given as German and still matches; JOHANNA is kept although JOHN has
    // no German feminine row.
    assertEquals(Set.of("NV JOHANN GERMAN M", "NV JOHANNA GERMAN F"),
        new HashSet<String>(run(new FindFirstNameVariantsQuery(), "FirstName", "JOHN", "Culture", "German")));
    // The gender is given as lower-case f; only JEANNE is expected, not JOHANNA, and of JOHN's
    // rows the only feminine one is French.
    assertEquals(List.of("NV JEANNE FRENCH F"), run(new FindFirstNameVariantsQuery(), "FirstName", "JOHN", "Gender", "f"));
    // Both filters at once, in other spellings: ENGLISH and Male leave only JON.
    assertEquals(List.of("NV JON ENGLISH M"),
        run(new FindFirstNameVariantsQuery(), "FirstName", "JOHN", "Culture", "ENGLISH", "Gender", "Male"));
  }

  @Test
  void lastNameVariantsFollowTheCultureAndGenderFilters() throws Exception {
    // SMYTHE and SCHMIDT have one culture row each, so the unfiltered result has two rows.
    assertEquals(Set.of("NV SMYTHE ENGLISH M", "NV SCHMIDT GERMAN M"),
        new HashSet<String>(run(new FindLastNameVariantsQuery(), "LastName", "SMITH")));
    assertEquals(List.of("NV SCHMIDT GERMAN M"), run(new FindLastNameVariantsQuery(), "LastName", "SMITH", "Culture", "German"));
    // No culture row in the SMITH data is feminine, so the gender filter leaves nothing.
    assertEquals(List.of(), run(new FindLastNameVariantsQuery(), "LastName", "SMITH", "Gender", "F"));
  }

  @Test
  void checkVariantsReturnsThePairOrNothing() throws Exception {
    // The link runs from JOHN to JON only, so swapping Name1 and Name2 finds nothing.
    assertEquals(List.of("NV JOHN JON"), run(new CheckNameVariantsQuery(), "Name1", "JOHN", "Name2", "JON"));
    assertEquals(List.of(), run(new CheckNameVariantsQuery(), "Name1", "JON", "Name2", "JOHN"));
  }

  @Test
  void aMissingNameIsRefused() {
    // A missing FirstName, LastName or Name2 makes the strategy throw IllegalStateException, even
    // when other parameters are set.
    assertThrows(IllegalStateException.class, () -> run(new FindFirstNameVariantsQuery(), "Culture", "English"));
    assertThrows(IllegalStateException.class, () -> run(new FindLastNameVariantsQuery()));
    assertThrows(IllegalStateException.class, () -> run(new CheckNameVariantsQuery(), "Name1", "JOHN"));
  }
}
