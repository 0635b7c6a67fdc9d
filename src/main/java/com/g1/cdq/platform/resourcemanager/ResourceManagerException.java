package com.g1.cdq.platform.resourcemanager;

/**
 * The checked base of the exceptions a resource manager raises.
 */
public class ResourceManagerException 
	extends Exception
{
	/**
	 * @see java.lang.Exception#Exception()
	 */
	public ResourceManagerException()
	{
		// No message and no cause, so getMessage returns null.
		super();
	}
	

	/**
	 * @see java.lang.Exception#Exception(String)
	 */
	public ResourceManagerException(String message)
	{
		super(message);
	}


	/**
	 * @see java.lang.Exception#Exception(Throwable)
	 */
	public ResourceManagerException(Throwable cause)
	{
		// The message becomes the cause's toString, as Exception(Throwable) does.
		super(cause);
	}


	/**
	 * @see java.lang.Exception#Exception(String, Throwable)
	 */
	public ResourceManagerException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
