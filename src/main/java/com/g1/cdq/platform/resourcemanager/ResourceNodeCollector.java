/*
 * Turns each file or folder that a connector reports during a listing into a ResourceFile or
 * ResourceFolder child of one parent folder, and keeps only the nodes the filter accepts. Files
 * and folders are gathered into separate lists, which the caller reads once the listing is done.
 */
package com.g1.cdq.platform.resourcemanager;

import java.util.ArrayList;
import java.util.List;

class ResourceNodeCollector implements ResourceConnector.ResourceCollector {
    private ResourceFolder _parent;
    private ResourceConnector _connector;
    private ResourceNodeFilter _filter;
    /**
     * Raw lists: files hold ResourceFile objects and folders hold ResourceFolder objects, each in
     * the order the connector reported them.
     */
    private List _files;
    private List _folders;

    public ResourceNodeCollector(ResourceFolder parent, ResourceConnector connector, ResourceNodeFilter filter) {
        _parent = parent;
        _connector = connector;
        _filter = filter;
        _files = new ArrayList();
        _folders = new ArrayList();
    }

    public void addFile(String fileName, long lastModified, boolean isStatic, ResourceHandle handle, boolean isEncrypted) {
        ResourceFile file = new ResourceFile();
        file.setName(fileName);
        file.setLastModified(lastModified);
        file.setIsEncrypted(isEncrypted);
        file.setIsStatic(isStatic);
        file.setHandle(handle);
        file.setConnector(_connector);
        file.setParent(_parent);
        // The parent must be non-null, since each node takes its manager from it. A node the
        // filter rejects is simply dropped.
        file.setManager(_parent.getManager());
        if (_filter.accept(file))
            _files.add(file);
    }

    public void addFolder(String folderName, boolean isStatic, ResourceHandle handle) {
        ResourceFolder folder = new ResourceFolder();
        folder.setName(folderName);
        folder.setIsStatic(isStatic);
        folder.setHandle(handle);
        folder.setConnector(_connector);
        folder.setParent(_parent);
        folder.setManager(_parent.getManager());
        if (_filter.accept(folder))
            _folders.add(folder);
    }

    /**
     * Returns the live list itself, so later addFile calls and any change the caller makes are
     * seen in both places.
     */
    public List getCollectedFiles() {
        return _files;
    }

    public List getCollectedFolders() {
        return _folders;
    }
}
