package com.g1.cdq.platform.resourcemanager;

/**
 * A resource connector can potentially throw several types of exceptions in
 * the normal course of business.
 * <ul>
 * <li>The physical resource (folder or file) cannot be found</li>
 * <li>The resource cannot be opened</li>
 * <li>The resource handle is invalid</li>
 * </ul>
 */
public class ResourceConnectorException 
	extends ResourceManagerException
{
	/**
	 * @see java.lang.Exception#Exception()
	 */
	public ResourceConnectorException()
	{
		super();
	}
	

	/**
	 * @see java.lang.Exception#Exception(String)
	 */
	public ResourceConnectorException(String message)
	{
		super(message);
	}


	/**
	 * @see java.lang.Exception#Exception(Throwable)
	 */
	public ResourceConnectorException(Throwable cause)
	{
		super(cause);
	}


	/**
	 * @see java.lang.Exception#Exception(String, Throwable)
	 */
	public ResourceConnectorException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
