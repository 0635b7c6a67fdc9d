/*
 * Exposes a directory tree under a configured root as resource folders and files, treating each
 * .jar file as a folder. getResourceHandle resolves a location against the root that setRoot last
 * stored. listFolderContents reports a directory's regular files and subdirectories to the
 * collector, or a jar's contents through JarHelper. connectToResourceFile opens either a plain
 * file or a jar entry, depending on the handle type.
 */
package com.g1.cdq.platform.resourcemanager.impl;

import com.g1.cdq.platform.resourcemanager.ResourceConnector;
import com.g1.cdq.platform.resourcemanager.ResourceConnectorException;
import com.g1.cdq.platform.resourcemanager.ResourceHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A fairly simple {@link ResourceConnector} which connects to the local filesystem.
 *
 */
public class FileSystemResourceConnector implements ResourceConnector {
    private static final Log log = LogFactory.getLog(FileSystemResourceConnector.class);
    
    private File _root;

    /**
     * Compared against upper-cased names, so "lib.jar" and "LIB.JAR" both match.
     */
    private static final String JAR_FILE_EXTENSION = ".JAR";

    public void setRoot(File root) {
        _root = root;
    }



    public void listFolderContents(ResourceCollector collector, ResourceHandle folderHandle) throws ResourceConnectorException {
        File folder = ((FileHandle) folderHandle).getFile();
        // A jar file passed in as a folder handle, as the loop below produces, is listed by
        // opening the jar. A ResourceConnectorException from that is logged, and the method then
        // returns normally, so the caller sees no error.
        if (folder.isFile() && folder.getName().toUpperCase().endsWith(JAR_FILE_EXTENSION)) {
            try {
                JarHelper jarHelper = new JarHelper(folder);
                // The inner try makes sure the jar is closed even when listing throws.
                try {
                    jarHelper.listContents(collector);
                }
                finally {
                    jarHelper.close();
                }
            }
            catch(ResourceConnectorException e) {
                log.error(e);
            }
        }
        else {
            // listFiles returns null when the path is not a directory or cannot be read, which
            // covers a missing folder.
            File contents[] = folder.listFiles();
            if (contents == null)
                throw new ResourceConnectorException("Folder "+folder.getPath()+" does not exist.");

            for (int i = 0; i < contents.length; i++) {
                File f = contents[i];

                // Entries that are neither regular files nor directories are skipped. Jar files
                // are reported as non-static folders, so they can later be listed through the jar
                // branch above. Other files carry their last-modified time.
                if (f.isFile()) {
                    if (f.getName().toUpperCase().endsWith(JAR_FILE_EXTENSION)) {
                        log.trace("Found jar "+f.getName());
                        collector.addFolder(f.getName(), false, new FileHandle(f));
                    }
                    else {
                        collector.addFile(f.getName(), f.lastModified(), false, new FileHandle(f), false);
                    }
                }
                else if (f.isDirectory()) {
                    collector.addFolder(f.getName(), false, new FileHandle(f));
                }
            }
        }
    }

    public InputStream connectToResourceFile(ResourceHandle fileHandle) throws ResourceConnectorException {
        // A jar entry is opened through a fresh JarHelper, which the returned wrapper owns. If
        // opening the entry fails, the helper is closed here before rethrowing, because no wrapper
        // exists yet to close it.
        if (fileHandle instanceof JarFileHandle) {
            JarFileHandle jarFileHandle = (JarFileHandle) fileHandle;
            JarHelper jarHelper = new JarHelper(jarFileHandle.getJarFile());
            try {
                return new JarInputStreamWrapper(jarHelper, jarHelper.connectToJarEntry(jarFileHandle));
            }
            catch(ResourceConnectorException e) {
                jarHelper.close();
                throw e;
            }
        }
        else {
            // Any other handle is treated as a FileHandle; a handle of another type throws
            // ClassCastException.
            FileHandle fh = (FileHandle) fileHandle;
            try {
                return new FileInputStream(fh.getFile());
            }
            catch(IOException e) {
                throw new ResourceConnectorException("Can't open file '"+fh.getFile()+"'", e);
            }
        }
    }
    
    /**
     * Resolves the location relative to the root: root "/data" and location "config/app" give
     * "/data/config/app". No check is made that the path exists.
     */
    public ResourceHandle getResourceHandle(String locationName) {
        return new FileHandle(new File(_root, locationName));
    }
    
    /**
     * Forwards every read, skip and mark call to the jar entry stream and ties the JarHelper's
     * lifetime to it. Closing the wrapper closes the entry stream and then the helper.
     */
    private class JarInputStreamWrapper extends InputStream {
        private JarHelper _jarHelper;
        private InputStream _delegate;

        public JarInputStreamWrapper(JarHelper jh, InputStream delegate) {
            super();
            _jarHelper = jh;
            _delegate = delegate;
        }

        public int read() throws IOException {
            return _delegate.read();
        }

        public int read(byte[] b) throws IOException {
            return _delegate.read(b);
        }

        public int read(byte[] b, int off, int len) throws IOException {
            return _delegate.read(b, off, len);
        }

        public long skip(long n) throws IOException {
            return _delegate.skip(n);
        }

        public int available() throws IOException {
            return _delegate.available();
        }

        public void close() throws IOException {
            if(_delegate != null) {
                _delegate.close();
            	_jarHelper.close();
            }
        }

        public synchronized void mark(int readLimit) {
            _delegate.mark(readLimit);
        }

        public synchronized void reset() throws IOException {
            _delegate.reset();
        }

        public boolean markSupported() {
            return _delegate.markSupported();
        }
    }
}
