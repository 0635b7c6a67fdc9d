package com.g1.cdq.platform.resourcemanager;

/**
 * A resource handle is an object associated with a resource folder or file
 * that provides all of the relevant information to "connect" to the resource
 * in question.
 */
public interface ResourceHandle
{
	/**
	 * Implementations must define equals and hashCode consistently, because handles are used as
	 * keys in hash-based collections.
	 */
	String getLocationType();
	
	String getLocation();
	
	/**
	 * Implementors must also override the <code>equals</code> method, as implementors
	 * should be usable in the HashSet / HashMap interface.
	 */
	public int hashCode();
	
	/**
	 * @see #hashCode()
	 */
	public boolean equals(Object arg);
}
