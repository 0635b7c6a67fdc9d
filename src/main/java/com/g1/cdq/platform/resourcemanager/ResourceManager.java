/*
 * Public entry point to the resource tree: resolves slash-separated paths from the root or a given
 * folder, lists a folder's files or subfolders through a filter, and opens files as streams.
 * release() closes the streams still open from this manager.
 */
package com.g1.cdq.platform.resourcemanager;

import java.io.InputStream;

/**
 * A resource manager is what acts as a gateway to the hierarchical structure
 * of resources found in an application.
 */
public interface ResourceManager
{
	ResourceFolder getRootFolder();


	/**
	 * Absolute-path variants resolve against the root folder; a leading slash is stripped, so
	 * "a/b" and "/a/b" name the same folder.
	 */
	ResourceFile[] listFiles(String resourceFolderAbsolutePath, ResourceNodeFilter filter)
			throws ResourceManagerException;
	

	ResourceFile[] listFiles(ResourceFolder referenceFolder, String resourceFolderRelativePath,
			ResourceNodeFilter filter) throws ResourceManagerException;


	ResourceFolder[] listFolders(String resourceFolderAbsolutePath, ResourceNodeFilter filter)
			throws ResourceManagerException;


	ResourceFolder[] listFolders(ResourceFolder referenceFolder, String resourceFolderRelativePath,
			ResourceNodeFilter filter) throws ResourceManagerException;


	InputStream getResourceFileAsStream(String resourceFileAbsolutePath)
			throws ResourceManagerException;


	InputStream getResourceFileAsStream(ResourceFolder referenceFolder,
			String resourceFileRelativePath) throws ResourceManagerException;


	void release();


	/**
	 * A blank path, or one made only of slashes, returns the reference folder itself.
	 */
	ResourceNode resolveResourcePath(ResourceFolder referenceFolder, String relativeNodePath)
			throws ResourceManagerException;
}
