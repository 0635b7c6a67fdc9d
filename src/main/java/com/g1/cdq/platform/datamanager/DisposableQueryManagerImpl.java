package com.g1.cdq.platform.datamanager;

import com.g1.cdq.common.lang.ExceptionUtilities;
import com.g1.cdq.platform.datamanager.query.QueryResultsBuilderImpl;
import com.g1.cdq.platform.resourcemanager.ResourceFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Holds the database's query lock from construction until release(). Until then no update can run,
 * so callers must call release() exactly once, including on failure paths.
 */
public class DisposableQueryManagerImpl implements ModifiableQueryManager {
  private DatabaseMetaData _metaData;
  private LockManager _lockManager;
  private List<QuerySpi> _queries;
  private QuerySpiFactory _queryFactory;
  private boolean _hasExecutionBegun;
  private QuerySessionSpi _session;

  /**
   *  Initializes this disposable query manager, acquiring the query lock of the database and
   *  opening a query session on it.
   */
  public DisposableQueryManagerImpl(DatabaseMetaData metaData, QuerySpiFactory queryFactory, LockManager lockManager) {
    _metaData = metaData;
    _lockManager = lockManager;
    _queries = new ArrayList<QuerySpi>();
    _queryFactory = queryFactory;
    // The lock is taken before the session opens; if the wait is interrupted or the session fails
    // to open, construction fails and no lock is held.
    lockDatabaseForQuerying();
    try {
      _session = queryFactory.createQuerySessionSpi(_metaData);
    }
    catch (RuntimeException e) {
      _lockManager.releaseQueryLock(_metaData.getDatabaseName());
      throw e;
    }
  }

  /**
   *  Retrieves a query for the given named query.
   */
  public Query getQuery(String queryName) {
    QuerySpi qs = _queryFactory.createQuerySpi(_session, queryName);
    _queries.add(qs);
    return new QueryImpl(qs);
  }

  /**
   *  Modifies the database used for querying inside this session. This method can be used to
   *  customize the session for user-defined tables or other customizable options in a segmented
   *  database.
   */
  @Override
  public void modifyQueryDatabase(String dataType, ResourceFile rf) {
    // Session changes are only allowed before the first execute; after that the session settings
    // must stay fixed.
    if (_hasExecutionBegun) {
      throw new UnsupportedOperationException("Query execution has begun and session is locked!");
    }
    _session.modifyQueryDatabase(dataType, rf);
  }

  /**
   *  Releases all acquired and reference resources used by this query manager. Disposable query
   *  managers do not perform this action during finalization, so it is extremely important that
   *  operations creating/returning a disposable query manager call this method prior to returning
   *  from or suppressing their executions.
   */
  @Override
  public void release() {
    ListIterator<QuerySpi> iterator = _queries.listIterator();
    while (iterator.hasNext()) {
      QuerySpi qs = iterator.next();
      if (qs != null) {
        qs.release();
      }
      iterator.remove();
    }
    // Queries are released first, then the session, and the lock last. A second call would unlock
    // the read lock again and throw IllegalMonitorStateException.
    _session.release();
    _lockManager.releaseQueryLock(_metaData.getDatabaseName());
  }

  private void lockDatabaseForQuerying() {
    try {
      _lockManager.lockDatabaseForQuery(_metaData.getDatabaseName());
    }
    catch (InterruptedException e) {
      ExceptionUtilities.throwRuntimeException(new IllegalStateException("Database query lock attempt interrupted!"), e);
    }
  }

  private class QueryImpl implements Query {
    private QuerySpi _querySpi;
    private Map<String, Integer> paramMap = new HashMap<String, Integer>();
    private Object[] _params;

    private QueryImpl(QuerySpi querySpi) {
      _querySpi = querySpi;
      // Parameters are tracked by index; the map turns a name into that index.
      _params = new Object[querySpi.getParameterCount()];
      for (int i = 0; i < querySpi.getParameterCount(); i++) {
        paramMap.put(querySpi.getParameterName(i), i);
      }
    }

    public void setParameter(String paramName, Object value) {
      // An unknown name returns null here and fails on unboxing with NullPointerException. A null
      // value is accepted and only rejected at execute if that parameter is required.
      int paramIndex = paramMap.get(paramName);
      if (value != null && !_querySpi.getParameterType(paramIndex).isAssignableFrom(value.getClass())) {
        throw new IllegalArgumentException(
            "Incompatible type! Parameter " + paramName + ", value " + value + " (" + value.getClass() + ")");
      }
      _params[paramIndex] = value;
      _querySpi.setParameter(paramIndex, value);
    }

    public QueryResults execute() {
      // The first execute on any query of this manager locks the shared session against further
      // changes.
      if (!_hasExecutionBegun) {
        _hasExecutionBegun = true;
        _session.lockSession();
      }

      checkParameters();

      QueryResultsBuilderImpl builder = new QueryResultsBuilderImpl(_querySpi);
      _querySpi.execute(builder, _session);
      return builder.getQueryResults();
    }

    private void checkParameters() {
      for (int i = 0; i < _params.length; i++) {
        if (_params[i] == null && _querySpi.isParameterRequired(i)) {
          throw new IllegalStateException(
              "Parameter " + _querySpi.getParameterName(i) + " is required!");
        }
      }
    }
  }
}
