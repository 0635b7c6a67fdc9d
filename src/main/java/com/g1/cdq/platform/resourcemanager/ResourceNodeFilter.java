package com.g1.cdq.platform.resourcemanager;

/**
 * Decides which nodes a folder listing keeps; collectors call it once per node.
 */
public interface ResourceNodeFilter {

    /**
     * Return true if this node should be in the returned collection. Return false if not.
     */
    public boolean accept(ResourceNode node);
}
