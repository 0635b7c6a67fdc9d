/*
 * Reads the file named by the context plus the configured extension from the root of the class
 * path and parses it as DOM. It then creates one connector for each connector element, through the
 * factory registered under that element's factory attribute. Finally it walks the virtual-folder
 * elements depth first, calling start, an optional bind, the nested folders and finish on the tree
 * builder. The extension and the factories must be set before loadConfiguration; with no extension
 * set, the file name ends in "null". The connector map lives only for one load call.
 */
package com.g1.cdq.platform.resourcemanager.impl;

import com.g1.cdq.platform.resourcemanager.ResourceConfigurationLoader;
import com.g1.cdq.platform.resourcemanager.ResourceConnector;
import com.g1.cdq.platform.resourcemanager.ResourceConnectorFactory;
import com.g1.cdq.platform.resourcemanager.ResourceTreeBuilder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds a resource tree from the XML file named after the context, found at the root of the class
 * path. Each connector element is handed to the factory it names; each virtual-folder element
 * becomes a virtual folder, bound to a location of a connector when it names one, and may hold
 * further virtual folders:
 * <pre>
 * &lt;resource-configuration&gt;
 *   &lt;connector name="home" factory="filesystem"&gt;&lt;root path="${cdq.home}"/&gt;&lt;/connector&gt;
 *   &lt;virtual-folder name="data" connector="home" location="data"/&gt;
 * &lt;/resource-configuration&gt;
 * </pre>
 */
public class XmlConfigurationLoader implements ResourceConfigurationLoader
{
  private String _extension;
  /**
   * Keyed by the name used in the factory attribute; registering a name again replaces the earlier
   * factory.
   */
  private Map<String, ResourceConnectorFactory> _connectorFactories = new HashMap<String, ResourceConnectorFactory>();

  public void setResourceConfigurationFileExtension(String extension)
  {
    _extension = extension;
  }

  public void registerConnectorFactory(String factoryName, ResourceConnectorFactory factory)
  {
    _connectorFactories.put(factoryName, factory);
  }

  public void loadConfiguration(ResourceTreeBuilder treeBuilder, String context)
  {
    String fileName = context + _extension;
    InputStream inputStream = getClass().getClassLoader().getResourceAsStream(fileName);
    if (inputStream == null)
    {
      throw new IllegalStateException("Can't find resource configuration file '" + fileName + "'");
    }
    Element root;
    // Try-with-resources closes the stream after parsing, whether or not parsing fails; any parser
    // or IO exception is wrapped in an IllegalStateException that names the file.
    try (InputStream in = inputStream)
    {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Can't read resource configuration file '" + fileName + "'", e);
    }
    // Connectors first, so that any virtual folder can name any connector
    Map<String, ResourceConnector> connectors = new HashMap<String, ResourceConnector>();
    for (Element connectorElement : getChildElements(root, "connector"))
    {
      String factoryName = connectorElement.getAttribute("factory");
      ResourceConnectorFactory factory = _connectorFactories.get(factoryName);
      if (factory == null)
      {
        // getAttribute returns "" for an absent attribute, so a connector with no factory
        // attribute is reported as unknown unless a factory was registered under "".
        throw new IllegalArgumentException("Unknown resource connector factory '" + factoryName + "'");
      }
      // A repeated connector name replaces the earlier connector in the map, and a connector with
      // no name is stored under "".
      connectors.put(connectorElement.getAttribute("name"), factory.createConnector(connectorElement));
    }
    buildVirtualFolders(treeBuilder, root, "", connectors);
  }

  private void buildVirtualFolders(ResourceTreeBuilder treeBuilder, Element parentElement, String parentPath,
                                   Map<String, ResourceConnector> connectors)
  {
    for (Element folderElement : getChildElements(parentElement, "virtual-folder"))
    {
      String name = folderElement.getAttribute("name");
      // Paths start from "" and add a slash per level; for example, folder "user" inside "data"
      // gives "/data/user".
      String path = parentPath + '/' + name;
      treeBuilder.startVirtualFolder(name);
      String connectorName = folderElement.getAttribute("connector");
      // Only folders that name a connector are bound; a connector name missing from the map passes
      // null to the builder.
      if (connectorName.length() > 0)
      {
        // The path is resolved only after startVirtualFolder has opened this folder, and location
        // is "" when the attribute is absent.
        treeBuilder.bindVirtualFolder(treeBuilder.resolveVirtualFolderPath(path),
                                      folderElement.getAttribute("location"), connectors.get(connectorName));
      }
      // Children are handled before finishVirtualFolder, so start and finish calls pair up in
      // nesting order.
      buildVirtualFolders(treeBuilder, folderElement, path, connectors);
      treeBuilder.finishVirtualFolder(name);
    }
  }

  /**
   * Matches only direct children by exact node name and skips text and comment nodes, so a nested
   * virtual-folder is picked up only by the recursive call for its parent.
   */
  private static Element[] getChildElements(Element parent, String tagName)
  {
    NodeList children = parent.getChildNodes();
    List<Element> elements = new ArrayList<Element>();
    for (int i = 0; i < children.getLength(); i++)
    {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE && tagName.equals(child.getNodeName()))
      {
        elements.add((Element)child);
      }
    }
    return elements.toArray(new Element[elements.size()]);
  }
}
