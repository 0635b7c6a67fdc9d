/*
 * Gives access to physical resources through handles: lists a folder's children by reporting each
 * to a collector, opens a file as a stream, and maps a location string to a handle.
 */
package com.g1.cdq.platform.resourcemanager;

import java.io.InputStream;

public interface ResourceConnector
{
	interface ResourceCollector
	{
		void addFolder(String folderName, boolean isStatic, ResourceHandle resourceHandle);
		void addFile(String fileName, long lastModified, boolean isStatic,
				ResourceHandle resourceHandle, boolean isEncrypted);
	}

	void listFolderContents(ResourceCollector collector, ResourceHandle folderHandle)
		throws ResourceConnectorException;

	InputStream connectToResourceFile(ResourceHandle fileHandle)
		throws ResourceConnectorException;

	ResourceHandle getResourceHandle(String folderNameOrPath);
}
