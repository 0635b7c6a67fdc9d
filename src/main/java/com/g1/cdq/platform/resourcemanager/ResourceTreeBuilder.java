package com.g1.cdq.platform.resourcemanager;

/**
 * Callbacks for building virtual folders; start and finish take the same path.
 */
public interface ResourceTreeBuilder {
    void startVirtualFolder(String path);
    void finishVirtualFolder(String path);
    ResourceFolder resolveVirtualFolderPath(String path);
    void bindVirtualFolder(ResourceFolder folder, String location, ResourceConnector connector);
}
