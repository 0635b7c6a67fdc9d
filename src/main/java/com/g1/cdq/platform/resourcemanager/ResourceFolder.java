package com.g1.cdq.platform.resourcemanager;

import java.util.ArrayList;
import java.util.List;

/**
 * A branch node. Its children come from two sources: what the connector lists under the handle,
 * and virtual folders added while the configuration is loaded.
 */
public final class ResourceFolder
	extends AbstractResourceNode
{
	//---------------------------------------------------------------------------
	// Constructors
	//---------------------------------------------------------------------------

	/*package*/ ResourceFolder()
	{
		super();
	}


	//---------------------------------------------------------------------------
	// Installation-level methods
	//---------------------------------------------------------------------------

	public ResourceFile[] listFiles(ResourceNodeFilter filter)
		throws ResourceManagerException
	{
		// Asks the connector each time it is called; the result is not cached on the folder.
		return getManager().listFiles(this, filter);
	}


	public ResourceFolder[] listFolders(ResourceNodeFilter filter)
		throws ResourceManagerException
	{
		// Virtual folders that pass the filter are added after the folders the connector lists.
		return getManager().listFolders(this, filter);
	}


	//---------------------------------------------------------------------------
	// ResourceNode interface methods
	//---------------------------------------------------------------------------

	// @see com.g1.cdq.platform.resourcemanager.ResourceNode#isFile()
	public boolean isFile()
	{
		return false;
	}


	// @see com.g1.cdq.platform.resourcemanager.ResourceNode#isFolder()
	public boolean isFolder()
	{
		return true;
	}


	//---------------------------------------------------------------------------
	// package-level methods
	//---------------------------------------------------------------------------

	/**
	 * Adds a virtual folder as a child of this resource folder.  The parent
	 * attribute of the virtual folder will be set to be this resource folder.
	 */
	/*package*/ void addVirtualFolder(ResourceFolder virtualFolder)
	{
		// Duplicates are not checked, so adding the same folder twice lists it twice.
		this._virtualFolders.add(virtualFolder);
		if ( virtualFolder.getParent() != this )
		{
			virtualFolder.setParent(this);
		}
	}


	/*package*/ List getVirtualFolders()
	{
		// This returns the live list, so callers can change the folder's children through it.
		return this._virtualFolders;
	}


	//---------------------------------------------------------------------------
	// data members
	//---------------------------------------------------------------------------

	private List _virtualFolders;


	//---------------------------------------------------------------------------
	// Initialization
	//---------------------------------------------------------------------------

	{
		this._virtualFolders = new ArrayList();
	}

}
