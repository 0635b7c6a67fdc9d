/*
 * Serves named groups of classpath resources as flat virtual folders. Groups are registered by
 * name with addResourceGroup and filled with entries that map a classpath path to a virtual file
 * name. getResourceHandle returns a group as a folder handle, listFolderContents reports each
 * entry of that group as a file, and connectToResourceFile opens the entry's classpath path
 * through this class's class loader. The group map is shared state, so a group must be added
 * before its name can be resolved.
 */
package com.g1.cdq.platform.resourcemanager.impl;

import com.g1.cdq.platform.resourcemanager.ResourceConnector;
import com.g1.cdq.platform.resourcemanager.ResourceConnectorException;
import com.g1.cdq.platform.resourcemanager.ResourceHandle;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This implementation of {@link ResourceConnector} is able to read
 * files from the Classpath. This is uses via ResourceGroups which
 * provide a simple virtual filesystem for ResourceManager clients. 
 *
 */
public class ClasspathResourceConnector implements ResourceConnector {
    /**
     * Maps group name to ResourceGroup. Adding a group under a name that is already present
     * replaces the old group in the map.
     */
    private Map _groups;

    public ClasspathResourceConnector() {
        _groups = new HashMap();
    }

    /**
     * Returns the new group so the caller can add entries to it. A handle already obtained for a
     * replaced group still points to the old object.
     */
    public ResourceGroup addResourceGroup(String groupName) {
        ResourceGroup group = new ResourceGroup(groupName);
        _groups.put(groupName, group);
        return group;
    }
    
    /**
     * The handle must be a ResourceGroup from getResourceHandle, otherwise the cast throws
     * ClassCastException. Each entry is reported as a static, unencrypted file with last-modified
     * 0, and the entry itself serves as its handle. No folders are ever reported.
     */
    public void listFolderContents(ResourceCollector collector, ResourceHandle folderHandle) {
        ResourceGroup resourceGroup = (ResourceGroup) folderHandle;
        Iterator entryIterator = resourceGroup.getEntries().iterator();
        while(entryIterator.hasNext()) {
            ResourceGroupEntry groupEntry = (ResourceGroupEntry) entryIterator.next();
            collector.addFile(groupEntry.getVirtualName(), 0, true, groupEntry, false);
        }
    }
    
    public InputStream connectToResourceFile(ResourceHandle fileHandle) throws ResourceConnectorException {
        ResourceGroupEntry groupEntry = (ResourceGroupEntry) fileHandle;

        // Resolved by the class loader that loaded this connector, so the path is a full classpath
        // name without a leading slash, e.g. "pkg/sub/file.txt".
        InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(groupEntry.getClasspath());
        // A null stream means the resource is not on the classpath. It is turned into a checked
        // connector error here rather than being returned.
        if (inputStream == null) {
            throw new ResourceConnectorException("Can't access classpath resource '" + groupEntry.getClasspath() + "'");
        }
        return inputStream;
    }
    
    /**
     * An unknown group name raises the unchecked IllegalArgumentException, not
     * ResourceConnectorException.
     */
    public ResourceHandle getResourceHandle(String locationName) {
        ResourceGroup resourceGroup = (ResourceGroup) _groups.get(locationName);        
        if (resourceGroup == null) {
          throw new IllegalArgumentException(locationName + " is not a valid Classpath resource group!");
        }
        return resourceGroup;
    }

    /**
     * Folder handle for one group. Entries are kept in insertion order, and duplicates are not
     * rejected.
     */
    public static class ResourceGroup implements ResourceHandle {
        private String _name;
        private List _entries;

        public ResourceGroup(String name) {
            this._name = name;
            this._entries = new ArrayList();
        }

        String getName() {
            return this._name;
        }

        /**
         * Listings show the virtual name, while the classpath path is what gets opened.
         */
        public void addEntry(String classpath, String virtualName) {
            _entries.add(new ResourceGroupEntry(this, classpath, virtualName));
        }

        List getEntries() {
            return _entries;
        }

        public String getLocationType() {
            return "Classpath resource group";
        }

        public String getLocation() {
            return _name;
        }
    }

    /**
     * File handle for one group entry. Equality and hash use only the classpath path, so two
     * entries with different virtual names or groups but the same path count as equal.
     */
    private static class ResourceGroupEntry implements ResourceHandle {
        private ResourceGroup _group;
        private String _classPath;
        private String _virtualName;

        public ResourceGroupEntry(ResourceGroup group, String classPath, String virtualName) {
            this._group = group;
            this._classPath = classPath;
            this._virtualName = virtualName;
        }

        public ResourceGroup getGroup() {
            return _group;
        }
        
        public String getClasspath() {
            return _classPath;
        }
        
        public String getVirtualName() {
            return _virtualName;
        }

        public String getLocationType() {
            return "Classpath resource";
        }

        public String getLocation() {
            return _classPath;
        }
        
        public int hashCode() {
            return _classPath.hashCode();
        }
        
        public boolean equals(Object obj) {
            if (!(obj instanceof ResourceGroupEntry)) {
                return false;
            }
            else {
                ResourceGroupEntry rhs = (ResourceGroupEntry) obj;
                return getClasspath().equals(rhs.getClasspath());
            }
        }
    }
}
