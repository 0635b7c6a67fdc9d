/*
 * Builds a resource connector from its XML DOM configuration element.
 */
package com.g1.cdq.platform.resourcemanager;

import org.w3c.dom.Element;

public interface ResourceConnectorFactory
{
	ResourceConnector createConnector(Element connectorElement);
}
