package com.g1.cdq.platform.datamanager;

import com.g1.cdq.platform.datamanager.query.QueryResultsBuilder;

/**
 * A query Service Provider Interface that represents a query that should be performed on a database.
 * Implementations of this interface represent a specific, database-specific query, as well as providing
 * means of populating the input values/parameters of the query and retrieving values associated with
 * the output columns of the query.<br />
 * <br />
 * A query SPI represents a single instance of a query. Multiple queries of the same kind require multiple
 * implementations to be created. To make the creation of query SPI implementations easier,
 * the {@link com.g1.cdq.platform.datamanager.QueryImpl} class should be used.<br />
 * <br />
 * Multiple query SPI instances may share a single {@link com.g1.cdq.platform.datamanager.QuerySessionSpi}.
 * A new query SPI instance is created by passing in a query session SPI and providing the text of the
 * query that will be executed on the database. The query session represents a set of database-specific
 * prepared queries, result sets and connections that can be shared across multiple query instances of the
 * same kind.<br />
 * <br />
 * Each query SPI instance object is presumed to represent the only query being executed on a database
 * at a time. This allows a single query session to be shared across multiple queries without concurrency
 * complications. When using SPI's with the {@link com.g1.cdq.platform.datamanager.Query} API, this presumption
 * is always guaranteed to be true across all instances of the API. As such, query SPI's that are implemented
 * by users using the SPI interface do not have to normally be concerned about the fact that a single
 * {@link com.g1.cdq.platform.datamanager.QuerySessionSpi} is being shared by multiple query SPI instances.<br />
 * <br />
 * To take advantage of using a shared query session across multiple queries, developers that are using the
 * {@link QuerySpi} interface directly should, when possible, reuse the same query SPI instance to perform
 * another query of the same kind. To allow this, the {@link QuerySessionSpi#release(QuerySpi)} method should
 * never release its resources, rather it should just adjust the active usage of those resources.<br />
 * <br />
 * The methods of this interface are not thread safe. If a single instance of a query object needs to be used by
 * different threads, then the calling application should ensure all access to the object is synchronized - or
 * more specifically, that no method or attribute is being accessed by two threads at the same time.
 *
 * @see QuerySessionSpi
 */
public interface QuerySpi
{
	/**
	 * Gets the number of input parameters/values that are required for the execution of a query.
	 *
	 * @return The number of input parameters/values that are required for the execution of a query.
	 */
	public abstract int getParameterCount();

	/**
	 * Gets the name of the input parameter/value at the specified index/location.
	 *
	 * @param index The index of the input parameter/value, on the range 0 to <code>getParameterCount()</code>.
	 *
	 * @return The name of the input parameter/value at the specified index/location.
	 *
	 * @throws IndexOutOfBoundsException If the index is negative or not smaller than <code>getParameterCount()</code>.
	 */
	public abstract String getParameterName( int index );

	/**
	 * Gets the {@link Class} that identifies the data class of the parameter/value at the
	 * specified index/location. Query implementations should ensure that the objects provided
	 * to the set parameter methods are instances of the class returned by this method.
	 *
	 * @param index The index of the input parameter/value, on the range 0 to <code>getParameterCount()</code>.
	 *
	 * @return The {@link Class} that identifies the data class of the parameter at the specified index/location.
	 *
	 * @throws IndexOutOfBoundsException If the index is negative or not smaller than <code>getParameterCount()</code>.
	 */
	public abstract Class getParameterType( int index );

	/**
	 * Identifies whether the query parameter at the specified index/location is required (cannot be null)
	 * or optional (can be null) for execution of the query.
	 *
	 * @param index The index of the input parameter/value, on the range 0 to <code>getParameterCount()</code>.
	 *
	 * @return Whether the query parameter at the specified index/location is required or not.
	 *
	 * @throws IndexOutOfBoundsException If the index is negative or not smaller than <code>getParameterCount()</code>.
	 */
	public abstract boolean isParameterRequired( int index );

	/**
	 * Sets a parameter value for the input parameter at the specified index/location.
	 * @param index The index of the input parameter/value, on the range 0 to <code>getParameterCount()</code>.
	 * @param parameterValue The value to assign to the parameter/input value.
	 *
	 * @throws IndexOutOfBoundsException If the index is negative or not smaller than <code>getParameterCount()</code>.
	 * @throws IllegalArgumentException If the parameter value object is not of the class returned by
	 *    {@link #getParameterType(int)} for the index specified.
	 */
	public abstract void setParameter( int index, Object parameterValue );

	/**
	 * Executes the query by extracting the data associated with the input parameter values set in via the
	 * parameter set methods, executing the query and storing the results into the {@link QueryResultsBuilder}
	 * in a database-agnostic consumable format.<br />
	 * <br />
	 * The parameter values are <b>NOT CLEARED</b> by this method after it is executed. To reuse the same query
	 * object and execute the same query again but with different inputs, clear each parameter by setting them
	 * to null via their respective <code>setParameter</code> calls. Otherwise, values that are not set again
	 * are passed into the query as they were used the last time in which the query was executed. If the query
	 * is used to perform multiple database transactions, once the query object is no longer used, the values
	 * should always be set to null. <br />
	 * <br />
	 * The returned rows are also not cleared by this method after it is executed. To prevent results from the
	 * previous query from appearing unexpectedly, if another query is going to be performed using the same query
	 * and results object, the results builder should be cleared first.
	 *
	 * @param queryResultsBuilder The query results builder where the results of the query should be stored.
	 * @param querySessionSpi The query session SPI that represents the database agnostic access methods for
	 *    the query that can be performed by this method.
	 *
	 * @throws IllegalArgumentException If the query results builder or query session SPI are null.
	 * @throws IllegalStateException If a required parameter value is not set using a <code>setParameter</code>
	 *    method, as dictated by {@link #isParameterRequired(int)}.
	 * @throws UnsupportedOperationException If the query object is connected to a query session that has
	 *    been closed or had {@link QuerySessionSpi#release(QuerySpi)} with a null query parameter,
	 *    indicating that the query session was fully released once this query SPI is no longer in use.
	 *
	 * @throws ApplicationDataException If an exception occurs during the execution of the query.
	 */
	public abstract void execute( QueryResultsBuilder queryResultsBuilder,
                        QuerySessionSpi querySessionSpi );

	/**
	 * Gets the number of output columns that are included as part of the row results when executing the query.
	 *
	 * @return The number of output columns that are included as part of the row results when executing the query.
	 *
	 * @throws ApplicationDataException If the query is not ready to be executed or the number of
	 *    columns cannot be determined.
	 */
	public abstract int getOutputColumnCount();

	 /**
     * Gets the name of an output column.
     *
     * @param index The index of the output column, on the range 0... <code>getOutputColumnCount() - 1</code>.
     *
     * @return The name of the output column.
     *
     * @throws IndexOutOfBoundsException If the index is negative or not smaller than the current column count.
     * @throws ApplicationDataException If the query doesn't have any columns defined, or if the query was unable to
     *    resolve the column.
     */
    public abstract String getOutputColumnName( int index );

	/**
	 * Gets the {@link Class} that identifies the data class of the output column at the
	 * specified index/location. The data objects provided for the column in the query results
	 * should be an instance of the class returned by this method.
	 *
	 * @param index The index of the output column, on the range 0... <code>getOutputColumnCount() - 1</code>.
	 *
	 * @return The {@link Class} that identifies the data class of the output column at the specified index/location.
	 *
	 * @throws IndexOutOfBoundsException If the index is negative or greater than or equal to
	 *    <code>getOutputColumnCount()</code>.
	 * @throws ApplicationDataException If the query doesn't have any columns defined, or if the query was unable to
	 *    resolve the column.
	 */
	public abstract Class getOutputColumnType( int index );

	/**
	 * Releases all database access objects held by the query.
	 */
	public abstract void release();
}
