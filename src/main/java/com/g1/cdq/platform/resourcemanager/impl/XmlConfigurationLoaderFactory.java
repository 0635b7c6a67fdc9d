/*
 * Builds an XmlConfigurationLoader from a properties resource. It reads the configuration file
 * extension, then walks the numbered connector-factory entries, loading each named class by
 * reflection and registering an instance under its name. Failures to read the resource, find a
 * class or instantiate it all surface as IllegalStateException, with the original exception
 * attached as the cause.
 */
package com.g1.cdq.platform.resourcemanager.impl;

import com.g1.cdq.platform.resourcemanager.ResourceConfigurationLoader;
import com.g1.cdq.platform.resourcemanager.ResourceConfigurationLoaderFactory;
import com.g1.cdq.platform.resourcemanager.ResourceConnectorFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class XmlConfigurationLoaderFactory implements ResourceConfigurationLoaderFactory
{
  /**
   * Resolved relative to the runtime class's package, since the name has no leading slash.
   */
  private static final String PROPERTIES_FILE_NAME = "factory.properties";
  private static final String PROPERTY_CONFIGURATION_FILE_EXTENSION = "configuration-file.extension";
  private static final String PROPERTY_CONNECTOR_FACTORY_PREFIX = "connector-factory.";
  private static final String PROPERTY_CONNECTOR_FACTORY_NAME_SUFFIX = ".name";
  private static final String PROPERTY_CONNECTOR_FACTORY_CLASS_SUFFIX = ".class";

  /**
   * Creates and returns a new ResourceConfigurationLoader instance. Reads the
   * factory properties from PROPERTIES_FILE_NAME.
   */
  public ResourceConfigurationLoader createConfigurationLoader()
  {
    // Load the properties
    Properties props = new Properties();
    // try-with-resources closes the stream once loading ends, whether or not it succeeds.
    try (InputStream inputStream = getClass().getResourceAsStream(PROPERTIES_FILE_NAME))
    {
      props.load(inputStream);
    }
    catch (IOException e)
    {
      throwIllegalStateException("Can't load factory properties from file '" +
                                 PROPERTIES_FILE_NAME + "'", e);
    }
    // Create the ResourceConfigurationLoader instance
    XmlConfigurationLoader configLoader = new XmlConfigurationLoader();
    // Passed on as read; if the key is absent, this is null.
    configLoader.setResourceConfigurationFileExtension(props.getProperty(PROPERTY_CONFIGURATION_FILE_EXTENSION));
    // Iterate over all the indexed connector factory properties
    String factoryName = null;
    // Indices start at 0 and stop at the first index with no name. With entries 0 and 1 but not 2,
    // two factories are registered, and any entry after a gap is ignored.
    for (int index = 0; (factoryName = getConnectorFactoryName(props, index)) != null; index++)
    {
      // Get the connector factory instance by reflection
      ResourceConnectorFactory factoryInstance = getConnectorFactoryInstance(props, index);
      // Configure a factory in the new config loader
      configLoader.registerConnectorFactory(factoryName, factoryInstance);
    }
    return configLoader;
  }

  private static String getConnectorFactoryName(Properties props, int index)
  {
    return props.getProperty(PROPERTY_CONNECTOR_FACTORY_PREFIX + index +
                             PROPERTY_CONNECTOR_FACTORY_NAME_SUFFIX);
  }

  /**
   * Reads connector-factory.<index>.class, loads it with Class.forName and creates an instance
   * through its no-argument constructor. A loaded class that is not a ResourceConnectorFactory
   * fails the cast with ClassCastException, which is not wrapped.
   */
  private static ResourceConnectorFactory getConnectorFactoryInstance(Properties props, int index)
  {
    // Retrieve class name from properties
    String factoryClassName = props.getProperty(PROPERTY_CONNECTOR_FACTORY_PREFIX + index +
                                                PROPERTY_CONNECTOR_FACTORY_CLASS_SUFFIX);
    // Try to load the connector factory class
    Class factoryClass = null;
    try
    {
      factoryClass = Class.forName(factoryClassName);
    }
    catch (ClassNotFoundException e)
    {
      throwIllegalStateException("Can't locate resource connector factory class '" +
                                 factoryClassName + "'", e);
    }
    // Try to create an instance of the connector factory implementation class
    ResourceConnectorFactory factoryInstance = null;
    try
    {
      factoryInstance = (ResourceConnectorFactory)factoryClass.newInstance();
    }
    catch (IllegalAccessException e)
    {
      throwIllegalStateException("Can't access class " + factoryClass.getName(), e);
    }
    catch (InstantiationException e)
    {
      throwIllegalStateException("Can't instantiate class " + factoryClass.getName(), e);
    }
    return factoryInstance;
  }

  /**
   * Never returns normally; initCause attaches the underlying exception so its stack trace is
   * kept.
   */
  private static void throwIllegalStateException(String message, Exception cause)
  {
    IllegalStateException ise = new IllegalStateException(message);
    ise.initCause(cause);
    throw ise;
  }
}
