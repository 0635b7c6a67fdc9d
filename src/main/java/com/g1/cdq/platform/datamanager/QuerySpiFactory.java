package com.g1.cdq.platform.datamanager;

/**
 * A factory that is capable of creating query sessions and query SPIs. Individual SPI implementations
 * (such as SQL for instance) will each have an implementation of this class.<br />
 * <br />
 * Note that all the methods of this interface should be thread-safe.
 */
public interface QuerySpiFactory
{
	/**
	 * Creates a new query session SPI for the database described by the specified meta data.
	 *
	 * @param metaData The meta data of the database to create the query session for.
	 *
	 * @return The new query session SPI.
	 */
	public abstract QuerySessionSpi createQuerySessionSpi( DatabaseMetaData metaData );

	/**
	 * Creates a new query object for a specific query string that is to be run on a specific {@link QuerySessionSpi}.<br />
	 * <br />
	 * The assumption is for every query SPI that is executed that there is only one query currently executing
	 * within a given query session SPI at a time. As such, any query session SPI implementations can safely assume
	 * that there is only one instance of one query SPI active at a time.<br />
	 * <br />
	 * However, note that a single query session SPI instance can be shared amongst multiple query SPI instances.
	 *
	 * @param querySessionSpi The query session to associate the query SPI to.
	 * @param queryCode The program code to execute.
	 *
	 * @return The new query SPI.
	 */
	public abstract QuerySpi createQuerySpi( QuerySessionSpi querySessionSpi,
							String queryCode );
}
