/*
 * Identifies one entry inside a jar by the jar file plus the entry name.
 * FileSystemResourceConnector recognizes this handle type and opens the entry through JarHelper.
 */
package com.g1.cdq.platform.resourcemanager.impl;

import com.g1.cdq.platform.resourcemanager.ResourceHandle;

import java.io.File;

/**
 * A very simple {@link ResourceHandle} which refers to a named entry in a jar file.
 */
public class JarFileHandle implements ResourceHandle {
    private File _jarFile;
    private String _entryName;

    public JarFileHandle(File jarFile, String entryName) {
        _jarFile = jarFile;
        _entryName = entryName;
    }
    
    public File getJarFile() {
        return _jarFile;
    }
    
    public String getEntryName() {
        return _entryName;
    }
    
    public String getLocationType() {
        return "JarFile";
    }
    
    /**
     * For example, jar "lib/r.jar" and entry "img/a.png" give "lib/r.jar:img/a.png".
     */
    public String getLocation() {
        return _jarFile.getPath() + ':' + _entryName;
    }
    
    /**
     * Matches equals, which requires both the jar file and the entry name to be equal.
     */
    public int hashCode() {
        return _jarFile.hashCode() + _entryName.hashCode();
    }
    
    public boolean equals(Object obj) {
        if (!(obj instanceof JarFileHandle)) {
            return false;
        }
        JarFileHandle rhs = (JarFileHandle) obj;
        return getJarFile().equals(rhs.getJarFile()) && getEntryName().equals(rhs.getEntryName());
    }
}
