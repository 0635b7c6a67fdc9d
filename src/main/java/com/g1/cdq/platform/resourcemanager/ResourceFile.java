/*
 * A file leaf in the resource tree, holding its last-modified time and an encryption flag beside
 * the common node data. Opening a stream is delegated to the owning manager, which reads through
 * the node's connector and handle and decrypts when the flag is set.
 */
package com.g1.cdq.platform.resourcemanager;

import java.io.InputStream;

public final class ResourceFile
	extends AbstractResourceNode
{
	//---------------------------------------------------------------------------
	// Constructors
	//---------------------------------------------------------------------------

	/*package*/ ResourceFile()
	{
		super();
	}


	//---------------------------------------------------------------------------
	// Installation-level methods
	//---------------------------------------------------------------------------

	public long getLastModified()
	{
		return this._lastModified;
	}


	public boolean isEncrypted()
	{
		return this._isEncrypted;
	}


	public InputStream openInputStream()
		throws ResourceManagerException
	{
		// The manager must already be set on this node; the returned stream is registered with it,
		// so the manager's release() closes it if the caller does not.
		return getManager().openInputStream(this);
	}


	//---------------------------------------------------------------------------
	// ResourceNode interface methods
	//---------------------------------------------------------------------------

	// @see com.g1.cdq.platform.resourcemanager.ResourceNode#isFile()
	public boolean isFile()
	{
		// Fixed answers let path resolution and listing tell files from folders without type
		// checks.
		return true;
	}


	// @see com.g1.cdq.platform.resourcemanager.ResourceNode#isFolder()
	public boolean isFolder()
	{
		return false;
	}


	//---------------------------------------------------------------------------
	// package-level methods
	//---------------------------------------------------------------------------

	/*package*/ void setLastModified(long lastModified)
	{
		this._lastModified = lastModified;
	}


	/**
	 * Sets whether this file is an encrypted file.
	 * @see #isEncrypted()
	 */
	/*package*/ void setIsEncrypted(boolean isEncrypted)
	{
		this._isEncrypted = isEncrypted;
	}


	//---------------------------------------------------------------------------
	// Data members
	//---------------------------------------------------------------------------

	private long _lastModified;
	/**
	 * When true, the manager passes the raw stream through its decryption handler before returning
	 * it.
	 */
	private boolean _isEncrypted;
}
