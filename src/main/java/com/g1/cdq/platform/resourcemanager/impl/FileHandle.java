/*
 * Wraps a java.io.File as a resource handle for both files and folders. getLocation reports the
 * file's path, and equality and hashing delegate to File, so two handles are equal exactly when
 * their File objects are equal.
 */
package com.g1.cdq.platform.resourcemanager.impl;

import com.g1.cdq.platform.resourcemanager.ResourceHandle;

import java.io.File;

/**
 * The implementation of <code>ResourceHandle</code> to refer to
 * File-based resources.
 *
 */
public class FileHandle implements ResourceHandle {
    private File _file;

    public FileHandle(File file) {
        _file = file;
    }
    
    public File getFile() {
        return _file;
    }

    public String getLocationType() {
        return "File";
    }
    
    public String getLocation() {
        return _file.getPath();
    }
    
    public int hashCode() {
        return _file.hashCode();
    }
    
    public boolean equals(Object obj) {
        if (!(obj instanceof FileHandle)) {
            return false;
        }
        FileHandle rhs = (FileHandle) obj;
        return getFile().equals(rhs.getFile());
    }
}
