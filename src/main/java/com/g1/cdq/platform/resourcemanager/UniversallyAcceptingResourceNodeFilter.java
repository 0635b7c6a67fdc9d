/*
 * Supplies one shared filter whose accept returns true for any node, so a collector using it keeps
 * every file and folder.
 */
package com.g1.cdq.platform.resourcemanager;

/**
 * A ResourceNodeFilter which accepts all files and folders.
 *
 */
public final class UniversallyAcceptingResourceNodeFilter implements ResourceNodeFilter {

    /**
     * Private, so INSTANCE is the only instance.
     */
    private UniversallyAcceptingResourceNodeFilter() {
    }

    public boolean accept(ResourceNode node) {
        return true;
    }

    public static final ResourceNodeFilter INSTANCE = new UniversallyAcceptingResourceNodeFilter();

}
