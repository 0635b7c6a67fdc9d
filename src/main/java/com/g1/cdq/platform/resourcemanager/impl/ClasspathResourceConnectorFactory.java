/*
 * Builds a ClasspathResourceConnector from a configuration element. Each resource-group element
 * becomes a named group. Each resource element inside a package element becomes one entry: its
 * classpath path is the package's classpath prefix plus the resource's real-name, and it is listed
 * under its virtual-name.
 */
package com.g1.cdq.platform.resourcemanager.impl;

import com.g1.cdq.platform.resourcemanager.ResourceConnector;
import com.g1.cdq.platform.resourcemanager.ResourceConnectorFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A factory for creating ClasspathResourceConnectors from a suitable file.
 *
 */
public class ClasspathResourceConnectorFactory implements ResourceConnectorFactory {
    /**
     * Creates a ClasspathResourceConnector.
     *
     * @param element a JAXP element containing resource connector definitions.
     * @return an appropriately configured ClasspathResourceConnector.
     */
    public ResourceConnector createConnector(Element element) {
        // DOM getElementsByTagName searches all descendants, not only direct children, so nested
        // elements with the same tag are picked up too.
        NodeList groupElements = element.getElementsByTagName("resource-group");
        ClasspathResourceConnector connector = new ClasspathResourceConnector();

        for (int i = 0; i < groupElements.getLength(); i++) {
            Element groupElement = (Element) groupElements.item(i);
            // A missing name attribute gives an empty name, since DOM getAttribute returns an
            // empty string when the attribute is absent.
            String groupName = groupElement.getAttribute("name");
            ClasspathResourceConnector.ResourceGroup resourceGroup  = connector.addResourceGroup(groupName);

            NodeList packageElements = groupElement.getElementsByTagName("package");
            for (int j = 0; j < packageElements.getLength(); j++) {
                Element packageElement = (Element) packageElements.item(j);
                String packagePath = packageElement.getAttribute("classpath");
                // The prefix is trimmed and gets a slash only when non-empty. So classpath "a/b"
                // with real-name "c.txt" gives "a/b/c.txt", while an empty classpath gives just
                // "c.txt".
                packagePath = packagePath.trim();
                if (packagePath.length() > 0) packagePath += '/';
                
                NodeList resourceElements = packageElement.getElementsByTagName("resource");
                for (int k = 0; k < resourceElements.getLength(); k++) {
                    Element resourceElement = (Element) resourceElements.item(k);
                    String virtualName = resourceElement.getAttribute("virtual-name");
                    String realName = resourceElement.getAttribute("real-name");
                    resourceElement.getAttribute("virtual-override-location");
                    resourceGroup.addEntry(packagePath + realName, virtualName);
                }
            }
        }
        return connector;
    }
}
