package com.g1.cdq.platform.resourcemanager;

/**
 * The common interface, implemented by folders and files.
 */
public interface ResourceNode 
{
	ResourceFolder getParent();


	boolean isStatic();


	boolean isFile();


	boolean isFolder();


	String getName();


	/**
	 * A path made of '/' and the names from the root down, for example "/a/b".
	 */
	String getPath();


	ResourceHandle getHandle();
}
