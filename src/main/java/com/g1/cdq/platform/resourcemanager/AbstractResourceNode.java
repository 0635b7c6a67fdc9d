package com.g1.cdq.platform.resourcemanager;

/**
 * The basic building block for the resource tree.
 * <p>
 * The resource tree is, in essence, exactly what its name implies:  A tree.  It
 * is made up of nodes.  Some of these nodes are "leaf" nodes -- in our case,
 * these are really files.  Some of these nodes are "non-leaf, or branch" nodes,
 * which maps to folders.
 * </p>
 * <p>
 * Each and every node in the tree has several pieces of important information
 * associated with it.
 * </p>
 * <p>
 * Pieces of information are placed in this base class if they are common to both
 * files and folders.  Pieces of information are placed in the subclasses
 * ({@link ResourceFile} and {@link ResourceFolder}) when the information is
 * different between the two.
 * </p>
 */
abstract class AbstractResourceNode
	implements ResourceNode
{
	//---------------------------------------------------------------------------
	// Constructors
	//---------------------------------------------------------------------------

	protected AbstractResourceNode()
	{
		super();
	}


	//---------------------------------------------------------------------------
	// package-level methods
	//---------------------------------------------------------------------------

	/**
	 * The owner of this resource node.
	 * <p>
	 * Every node in the resource tree, conceptually, is somehow related to its
	 * owning resource manager.
	 * </p>
	 */
	/*package*/ ResourceManagerImpl getManager()
	{
		// Null until setManager is called; getPath and every listing or open call go through this
		// manager, so a node without one fails there.
		return this._manager;
	}


	/**
	 * The relationship from a resource node to its physical resource.
	 * <p>
	 * Each resource node in the resource tree has some sort of connection to
	 * the actual, physical resource it represents (such as a file or folder).
	 * This connection represents the connection to the actual resource
	 * represented by the node.
	 * </p>
	 */
	/*package*/ ResourceConnector getConnector()
	{
		return this._connector;
	}


	/*package*/ void setManager(ResourceManagerImpl manager)
	{
		this._manager = manager;
	}


	/**
	 * The physical resource connection for this node.
	 * @see #getConnector()
	 */
	/*package*/ void setConnector(ResourceConnector connector)
	{
		this._connector = connector;
	}


	/**
	 * The parent, or containing folder, for this resource tree node.
	 * @see #getParent()
	 */
	/*package*/ void setParent(ResourceFolder parent)
	{
		this._parent = parent;
	}


	/**
	 * Whether this resource node is a static or dynamic resource node.
	 * @see #isStatic()
	 */
	/*package*/ void setIsStatic(boolean isStatic)
	{
		this._isStatic = isStatic;
	}


	/**
	 * The name of this resource node.
	 * @see #getName()
	 */
	/*package*/ void setName(String name)
	{
		this._name = name;
	}


	/**
	 * Sets the resource handle that connects this node to its physical resource.
	 * @see #getHandle()
	 */
	/*package*/ void setHandle(ResourceHandle handle)
	{
		this._handle = handle;
	}


	//---------------------------------------------------------------------------
	// ResourceNode interface methods
	//---------------------------------------------------------------------------

	/** {@inheritDoc} */
	public ResourceFolder getParent()
	{
		return this._parent;
	}


	/** {@inheritDoc} */
	public boolean isStatic()
	{
		return this._isStatic;
	}


	/** {@inheritDoc} */
	public String getName()
	{
		return this._name;
	}


	/** {@inheritDoc} */
	public String getPath()
	{
		// The path is computed once and cached; a later setName or setParent does not change a
		// path that has already been read.
		if ( this._path == null ) this._path = PathResolver.generateResourcePath(this);
		return this._path;
	}


	/** {@inheritDoc} */
	public ResourceHandle getHandle()
	{
		return this._handle;
	}


	//---------------------------------------------------------------------------
	// Data members
	//---------------------------------------------------------------------------

	private ResourceManagerImpl _manager;
	private ResourceHandle _handle;
	private ResourceConnector _connector;
	private ResourceFolder _parent;
	private boolean _isStatic;
	/**
	 * Set by the tree builder or collector before the node is handed out; getPath reads it for
	 * every ancestor.
	 */
	private String _name;
	private String _path;
}
