package com.g1.cdq.platform.resourcemanager;

/**
 * Callbacks for building virtual folders; start and finish take the same folder name.
 */
public interface ResourceTreeBuilder {
    void startVirtualFolder(String folderName);
    void finishVirtualFolder(String folderName);
    ResourceFolder resolveVirtualFolderPath(String path);
    void bindVirtualFolder(ResourceFolder folder, String location, ResourceConnector connector);
}
