package com.g1.cdq.platform.datamanager;

/**
 *  A named query whose parameters are set by name before it is executed.
 */
public interface Query {
  /**
   *  Sets the value of the named parameter; the value must be of the parameter's type.
   */
  public void setParameter(String paramName, Object value);

  /**
   *  Executes the query with the parameters set so far.
   */
  public QueryResults execute();
}
