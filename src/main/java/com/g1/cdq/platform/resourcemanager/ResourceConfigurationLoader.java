/*
 * Fills a resource tree through the given builder for the named context.
 */
package com.g1.cdq.platform.resourcemanager;

public interface ResourceConfigurationLoader
{
	void loadConfiguration(ResourceTreeBuilder treeBuilder, String context);
}
