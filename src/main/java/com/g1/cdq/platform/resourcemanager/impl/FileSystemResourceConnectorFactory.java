/*
 * Builds a FileSystemResourceConnector from a configuration element. It takes the path attribute
 * of the first root element, substitutes system property values into it, and sets the result as
 * the root. A missing root element or an unrecognized property in the path throws
 * IllegalArgumentException. A path that does not exist or is not a directory is only logged and is
 * still used.
 */
package com.g1.cdq.platform.resourcemanager.impl;

import com.g1.cdq.platform.resourcemanager.ResourceConnector;
import com.g1.cdq.platform.resourcemanager.ResourceConnectorFactory;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A factory for creating FileSystemResourceConnectors from a suitable
 * configuration file.
 *
 */
public class FileSystemResourceConnectorFactory implements ResourceConnectorFactory {
    private static final Log log = LogFactory.getLog(FileSystemResourceConnectorFactory.class);

    /**
     * Creates a FileSystemResourceConnector.
     *
     * @param element a JAXP element containing resource connector definitions.
     * @return an appropriately configured FileSystemResourceConnector.
     */
    public ResourceConnector createConnector(Element element) {
        NodeList rootElements = element.getElementsByTagName("root");
        FileSystemResourceConnector resourceConnector = new FileSystemResourceConnector();

        // Any root elements after the first are ignored.
        if (rootElements.getLength() == 0)
            throw new IllegalArgumentException("FileSystemResourceConnector configuration must contain a <root/> element");
        
        Element rootElement = (Element) rootElements.item(0);
        String path = rootElement.getAttribute("path");
        // The check runs before substitution, so a path that names an undefined property is
        // rejected instead of being passed on to the connector.
        if (PropertyUtilities.containsUndefinedSystemProperties(path)) {
            throw new IllegalArgumentException("Root path '"+path+"' contains unrecognized properties");
        }
        path = PropertyUtilities.substituteSystemPropertyValues(path);
        File rootFile = new File(path);
        if (!rootFile.exists())
            log.error("Root path '" + path + "' does not exist!");
        if (!rootFile.isDirectory())
            log.error("Root path '" + path + "' does not point to a directory!");
        resourceConnector.setRoot(rootFile);
        
        return resourceConnector;
    }
}
