/*
 * Produces the configuration loader that populates a manager's resource tree.
 */
package com.g1.cdq.platform.resourcemanager;

public interface ResourceConfigurationLoaderFactory
{
	ResourceConfigurationLoader createConfigurationLoader();
}
