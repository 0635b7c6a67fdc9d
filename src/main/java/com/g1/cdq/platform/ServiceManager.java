/*
 * Holds the process-wide DataManager and table manager and wires them together once. start()
 * builds a TableManager2Impl and hands it to the schema initializer, the DAO factory and the query
 * SPI factory. It initializes the DataManager with those and a thread-local resource manager, then
 * starts it. Query managers and shutdown() delegate to that DataManager and need start() first.
 */
package com.g1.cdq.platform;

import com.g1.cdq.platform.datamanager.DataManager;
import com.g1.cdq.platform.datamanager.ModifiableQueryManager;
import com.g1.cdq.platform.datamanager.dao.table.TableDAOFactory;
import com.g1.cdq.platform.datamanager.dao.table.TableDatabaseInitializer;
import com.g1.cdq.platform.datamanager.query.table.TableQuerySpiFactory;
import com.g1.cdq.platform.datamanager.query.table.userdefined.UserDefinedTableType;
import com.g1.cdq.platform.resourcemanager.ResourceManagerImpl;
import com.g1.cdq.platform.tablemanager.TableManager2;
import com.g1.cdq.platform.tablemanager.TableManager2Impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ServiceManager implements ComponentContext {
  private static final ServiceManager _instance = new ServiceManager();

  /**
   * Both stay null until the first start(); volatile so other threads see them once assigned.
   */
  private volatile DataManager _dataManager;
  private volatile TableManager2 _tableManager;
  /**
   * Lets start() build the managers once; never reset, so a call to start() after shutdown() does
   * nothing.
   */
  private AtomicBoolean started = new AtomicBoolean();

  private ServiceManager() {}

  public static ServiceManager getInstance() {
    return _instance;
  }

  public void start() {
    if (started.compareAndSet(false, true)) {
      _dataManager = new DataManager();
      // The table manager must exist before the initializer, the DAO factory and
      // createTableQuerySpiFactory() are built, since each receives this field.
      _tableManager = new TableManager2Impl();
      // initialize() reads the database definitions and builds the loader. It must come before
      // start(), which checks or creates schemas, purges incomplete datasets and schedules the
      // periodic loader.
      _dataManager.initialize( new TableDatabaseInitializer(_tableManager),
                               new TableDAOFactory(_tableManager),
                               createTableQuerySpiFactory(),
                               ResourceManagerImpl.getThreadLocalInstance("datamanager") );
      _dataManager.start();
    }
  }

  /**
   * Valid only after start(); before it _dataManager is null. Each returned manager holds the
   * first database's query lock until its release() is called.
   */
  public ModifiableQueryManager createDisposableQueryManager() {
    return _dataManager.createQueryManager();
  }

  /**
   * Same precondition as above; hands on to createDisposableQueryManager.
   */
  public ModifiableQueryManager getQueryManager() {
    return createDisposableQueryManager();
  }

  /**
   * Requires start(). Afterwards started stays true, so the managers are never rebuilt.
   */
  public void shutdown() {
    _dataManager.shutdown();
  }

  /**
   * Registers fourteen user-defined table types: ten single-column lookups, three name tables and
   * one title table.
   */
  private TableQuerySpiFactory createTableQuerySpiFactory() {
    TableQuerySpiFactory factory = new TableQuerySpiFactory(_tableManager);
    // Each simple type maps its LookupValue column onto TOKEN_TEXT of NP_TOKEN; for example
    // AccountDescriptions uses segment type ACC.
    factory.registerUserDefinedTableType(createSimpleUDT("AccountDescriptions", "ACC", "NP_TOKEN", "LookupValue", "TOKEN_TEXT"));
    factory.registerUserDefinedTableType(createSimpleUDT("Commas", "COM", "NP_TOKEN", "LookupValue", "TOKEN_TEXT"));
    factory.registerUserDefinedTableType(createSimpleUDT("CompanySuffixes", "CS", "NP_TOKEN", "LookupValue", "TOKEN_TEXT"));
    factory.registerUserDefinedTableType(createSimpleUDT("CompanyTerms", "CT", "NP_TOKEN", "LookupValue", "TOKEN_TEXT"));
    factory.registerUserDefinedTableType(createSimpleUDT("Conjunctions", "CNJ", "NP_TOKEN", "LookupValue", "TOKEN_TEXT"));
    factory.registerUserDefinedTableType(createSimpleUDT("GeneralSuffixes", "GS", "NP_TOKEN", "LookupValue", "TOKEN_TEXT"));
    factory.registerUserDefinedTableType(createSimpleUDT("Hyphens", "HYP", "NP_TOKEN", "LookupValue", "TOKEN_TEXT"));
    factory.registerUserDefinedTableType(createSimpleUDT("LastNamePrefixes", "LNP", "NP_TOKEN", "LookupValue", "TOKEN_TEXT"));
    factory.registerUserDefinedTableType(createSimpleUDT("MaturitySuffixes", "MS", "NP_TOKEN", "LookupValue", "TOKEN_TEXT"));
    factory.registerUserDefinedTableType(createSimpleUDT("CompanyPrepositions", "CP", "NP_TOKEN", "LookupValue", "TOKEN_TEXT"));
    factory.registerUserDefinedTableType(createNameUDT("FirstNames", "FN", "FIRST_NAMES", "FirstName"));
    factory.registerUserDefinedTableType(createNameUDT("CompoundFirstNames", "CFN", "COMPOUND_FIRST_NAMES", "FirstName"));
    factory.registerUserDefinedTableType(createNameUDT("LastNames", "LN", "LAST_NAMES", "LastName"));
    factory.registerUserDefinedTableType(createTitleUDT());
    return factory;
  }

  private UserDefinedTableType createSimpleUDT( String userTableName,
                                                String segmentTypeName,
                                                String destinationTable,
                                                String userDefinedColumn,
                                                String destinationColumn ) {
    UserDefinedTableType udt = new UserDefinedTableType(userTableName, segmentTypeName);
    udt.addTableMapping(destinationTable, Collections.singletonList(userDefinedColumn),
                                          Collections.singletonList(destinationColumn));
    return udt;
  }

  private UserDefinedTableType createNameUDT( String userTableName,
                                              String segmentTypeName,
                                              String destinationTableName,
                                              String userDefinedNameColumn ) {
    UserDefinedTableType udt = new UserDefinedTableType(userTableName, segmentTypeName);
    List<String> udtColumns = new ArrayList<String>();
    List<String> destColumns = new ArrayList<String>();
    // The name column also fills NP_TOKEN.TOKEN_TEXT. The two lists below pair by position, so for
    // LastNames: LastName to NAME_TEXT, Gender to GENDER and Culture to CULTURE in LAST_NAMES.
    udt.addTableMapping("NP_TOKEN", Collections.singletonList(userDefinedNameColumn),
                                    Collections.singletonList("TOKEN_TEXT"));
    udtColumns.add(userDefinedNameColumn);
    udtColumns.add("Gender");
    udtColumns.add("Culture");
    destColumns.add("NAME_TEXT");
    destColumns.add("GENDER");
    destColumns.add("CULTURE");
    udt.addTableMapping(destinationTableName, udtColumns, destColumns);
    return udt;
  }

  private UserDefinedTableType createTitleUDT() {
    UserDefinedTableType udt = new UserDefinedTableType("Titles", "TI");
    udt.addTableMapping("NP_TOKEN", Collections.singletonList("LookupValue"),
                                    Collections.singletonList("TOKEN_TEXT"));
    // Like a name type but without Culture: LookupValue goes to TITLES.TITLE_TEXT and Gender to
    // GENDER, paired by list position.
    List<String> udtColumns = new ArrayList<String>();
    List<String> destColumns = new ArrayList<String>();
    udtColumns.add("LookupValue");
    udtColumns.add("Gender");
    destColumns.add("TITLE_TEXT");
    destColumns.add("GENDER");
    udt.addTableMapping("TITLES", udtColumns, destColumns);
    return udt;
  }
}
