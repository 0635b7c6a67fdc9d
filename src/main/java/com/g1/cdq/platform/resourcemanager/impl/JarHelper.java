/*
 * Wraps one opened jar so that a resource connector can list its entries and open each one as a
 * stream. The JarFile is opened in the constructor and held until close is called. listContents
 * hands out JarFileHandle objects naming the jar file and the entry, and connectToJarEntry looks
 * each handle up again by entry name in the same open jar.
 */
package com.g1.cdq.platform.resourcemanager.impl;

import com.g1.cdq.platform.resourcemanager.ResourceConnector.ResourceCollector;
import com.g1.cdq.platform.resourcemanager.ResourceConnectorException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Opens a jar file so that its entries can be listed and read as the files of a folder.
 *
 */
public class JarHelper {
    private static final Log log = LogFactory.getLog(JarHelper.class);

    private File _file;
    private JarFile _jarFile;

    public JarHelper(File file) throws InvalidResourceJarException {
        _file = file;
        try {
            _jarFile = new JarFile(file);
        }
        catch(IOException e) {
            // An unreadable or non-jar file becomes InvalidResourceJarException, carrying the file
            // and the cause, so a constructed helper always holds an open jar.
            throw new InvalidResourceJarException(file, e);
        }
    }

    /**
     * Reports each file entry of the jar as a file; directory entries are left out.
     */
    public void listContents(ResourceCollector collector) {
        Enumeration<JarEntry> entries = _jarFile.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            if (!entry.isDirectory()) {
                // Passes the entry name, its time stamp and a handle naming this jar file and
                // entry.
                collector.addFile(entry.getName(), entry.getTime(), false, new JarFileHandle(_file, entry.getName()), false);
            }
        }
    }

    public InputStream connectToJarEntry(JarFileHandle handle) throws ResourceConnectorException {
        // A missing entry comes back as null rather than an exception, so it is turned into
        // ResourceConnectorException here. The stream returned below belongs to the caller and is
        // closed along with the jar when close runs.
        JarEntry entry = _jarFile.getJarEntry(handle.getEntryName());
        if (entry == null)
            throw new ResourceConnectorException("Jar entry '"+handle.getLocation()+"' does not exist.");
        try {
            return _jarFile.getInputStream(entry);
        }
        catch(IOException e) {
            throw new ResourceConnectorException("Can't open jar entry '"+handle.getLocation()+"'", e);
        }
    }

    public void close() {
        try {
            // A failure to close is only logged, so callers never see an exception from close.
            _jarFile.close();
        }
        catch(IOException e) {
            log.warn("Can't close jar "+_file.getPath(), e);
        }
    }
}
