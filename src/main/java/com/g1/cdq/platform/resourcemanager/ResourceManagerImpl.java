package com.g1.cdq.platform.resourcemanager;

import com.g1.cdq.platform.resourcemanager.impl.XmlConfigurationLoaderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A resource manager can be thought of as a hierarchically organized collection
 * of resource tree nodes.  Each node represents either a folder or a child
 * file under a parent folder.
 * <p>
 * This collection is built upon the following classes:
 * </p>
 * <ul>
 * <li>{@link com.g1.cdq.platform.resourcemanager.AbstractResourceNode}</li>
 * <li>{@link com.g1.cdq.platform.resourcemanager.ResourceFile}</li>
 * <li>{@link com.g1.cdq.platform.resourcemanager.ResourceFolder}</li>
 * </ul>
 */
public final class ResourceManagerImpl
	implements ResourceManager
{
	//---------------------------------------------------------------------------
	// important, static "finals"
	//---------------------------------------------------------------------------

	private static final Log log = LogFactory.getLog(ResourceManagerImpl.class);


	//---------------------------------------------------------------------------
	// static methods
	//---------------------------------------------------------------------------

	static public ResourceManager getThreadLocalInstance(String resourceContext)
	{
		// Managers are cached per thread and per context name, so two threads asking for the same
		// context each build and load their own tree.
		ResourceManagerImpl resourceManager = getThreadContext().getManager(resourceContext);
		if ( resourceManager == null )
		{
			resourceManager = new ResourceManagerImpl();
			// The manager is stored before its configuration loads, so a nested call for the same
			// context during loading gets this partly built manager instead of recursing. A failed
			// load takes it out again, so the next call builds a new one.
			getThreadContext().putManager(resourceContext, resourceManager);
			try
			{
				_loader.loadConfiguration(resourceManager.getTreeBuilder(), resourceContext);
			}
			catch (RuntimeException e)
			{
				getThreadContext().getManagers().remove(resourceManager);
				throw e;
			}
		}
		return resourceManager;
	}


	static public void releaseThreadLocalInstances()
	{
		for (
			Iterator it = getThreadContext().getManagers().iterator();
			it.hasNext();
			)
		{
			ResourceManagerImpl resourceManager = (ResourceManagerImpl) it.next();
			// Closes open streams only; the cache is cleared afterwards, so the next call for any
			// context builds a new tree.
			resourceManager.release();
		}
		
		getThreadContext().clear();
	}
	

	//---------------------------------------------------------------------------
	// constants
	//---------------------------------------------------------------------------

	/**
	 * The name of the property file used for configuration, loaded from the
	 * classpath.
	 */
	private static final String PROPERTY_FILE_NAME = "resource-manager2.properties";
	
	private static final String PROPERTY_DECRYPTION_HANDLER_CLASS = "decryption-handler.class";

	
	//---------------------------------------------------------------------------
	// static variables
	//---------------------------------------------------------------------------

	/**
	 * The resource manager configuration loader.
	 */
	private static final ResourceConfigurationLoader _loader;

	
	/**
	 * Built once when the class loads, from the property file on the classpath. If the file or the
	 * class is missing, class initialization fails.
	 */
	private static final DecryptionHandler _decryptionHandler;

	/**
	 * Resolves paths through virtual folders only, so the configuration can refer to earlier
	 * folders without touching any connector.
	 */
	private static final PathResolver _virtualFolderPathResolver;
	
	
	private final static ThreadLocal _threadLocal = new ThreadLocal()
	{
		protected Object initialValue()
		{
			return new ResourceManagerThreadContext();
		}
	};
	

	//---------------------------------------------------------------------------
	// variables
	//---------------------------------------------------------------------------

	/**
	 * The root folder of the resource tree.
	 */
	private ResourceFolder _rootFolder;
	
	/**
	 * Each lookup lists the folder's contents through its connector, so path resolution costs I/O
	 * at every level.
	 */
	private PathResolver _defaultPathResolver;

	/**
	 * A collection of open input streams.  This is so we can keep track of all
	 * of the connections that are open so that the connections can be
	 * completely released when it is time to do so.
	 */
	private List<MyInputStream> _openInputStreams;


	//---------------------------------------------------------------------------
	// Constructors
	//---------------------------------------------------------------------------

	/*package*/ ResourceManagerImpl()
	{
		super();
		this._rootFolder = new ResourceFolder();
		// The root needs a manager, because getPath and the listing calls reach the tree through
		// getManager.
		this._rootFolder.setManager(this);
		this._rootFolder.setName("ROOT");
		this._rootFolder.setParent(null);
		this._openInputStreams = new ArrayList<>();
		this._defaultPathResolver = new PathResolver(new DefaultElementResolver(this));
	}


	//---------------------------------------------------------------------------
	// Package-level methods
	//---------------------------------------------------------------------------

	/**
	 * The foundational, unvarnished listFiles method.
	 * @throws ResourceConnectorException 
	 */
	/*package*/ ResourceFile[] listFiles(ResourceFolder parentFolder,
			ResourceNodeFilter filter) throws ResourceConnectorException
	{
		ResourceConnector connector = parentFolder.getConnector();
		ResourceHandle handle = parentFolder.getHandle();

		ResourceNodeCollector nodeCollector = new ResourceNodeCollector(parentFolder, connector, filter);
		// A folder with no connector, such as a virtual folder that was never bound, lists only
		// its virtual children and no files.
		if ( connector != null ) connector.listFolderContents(nodeCollector, handle);

		List files = nodeCollector.getCollectedFiles();
		return (ResourceFile[]) files.toArray(new ResourceFile[files.size()]);
	}


	/**
	 * The foundational, unvarnished listFolders method.
	 * @throws ResourceConnectorException 
	 */
	/*package*/ ResourceFolder[] listFolders(ResourceFolder parentFolder,
			ResourceNodeFilter filter) throws ResourceConnectorException
	{
		ResourceConnector connector = parentFolder.getConnector();
		ResourceHandle handle = parentFolder.getHandle();

		ResourceNodeCollector nodeCollector = new ResourceNodeCollector(parentFolder, connector, filter);
		if ( connector != null ) connector.listFolderContents(nodeCollector, handle);

		// This list belongs to the collector that was just created, so adding the virtual folders
		// to it changes no shared state.
		List folders = nodeCollector.getCollectedFolders();
		
		for (Iterator it = parentFolder.getVirtualFolders().iterator(); it.hasNext();)
		{
			ResourceFolder virtualFolder = (ResourceFolder) it.next();
			// The filter is applied here as well, so name lookups can reach virtual folders.
			if ( filter.accept(virtualFolder) )
			{
				folders.add(virtualFolder);
			}
		}
		
		return (ResourceFolder[]) folders.toArray(new ResourceFolder[folders.size()]);
	}


	/**
	 * The foundational, unvarnished openInputStream method.
	 */
	/*package*/ InputStream openInputStream(ResourceFile resourceFile)
			throws ResourceManagerException
	{
		ResourceConnector connector = resourceFile.getConnector();
		ResourceHandle handle = resourceFile.getHandle();
		// This needs a connector; a file always gets one from the collector of the folder that
		// listed it.
		InputStream is = connector.connectToResourceFile(handle);
		if ( resourceFile.isEncrypted() )
		{
			try
			{
				is = _decryptionHandler.createDecryptingInputStream(is);
			}
			catch (Exception e)
			{
				// If decryption fails, the raw stream is closed before the exception is thrown, so
				// the connection is not left open and untracked.
				try
				{
					is.close();
				}
				catch (IOException ioe)
				{
					log.error("Can't close input stream to resource " + formatHandleLocation(handle), ioe);
				}

				throw new ResourceManagerException("Can't decrypt resource " + formatHandleLocation(handle), e);
			}
		}
		// The wrapper registers itself in _openInputStreams, so release() can close it later.
		return new MyInputStream(is);
	}


	/*package*/ ResourceTreeBuilder getTreeBuilder()
	{
		// Each builder starts with only the root on its stack, so one loadConfiguration pass
		// should use one builder.
		return new MyResourceTreeBuilder();
	}


	//---------------------------------------------------------------------------
	// ResourceManager interface methods
	//---------------------------------------------------------------------------

	/** @see com.g1.cdq.platform.resourcemanager.ResourceManager#getRootFolder() */
	public ResourceFolder getRootFolder()
	{
		return this._rootFolder;
	}


	/**
	 * @see com.g1.cdq.platform.resourcemanager.ResourceManager#listFiles(String,
	 *     ResourceNodeFilter)
	 */
	public ResourceFile[] listFiles(String resourceFolderAbsolutePath, ResourceNodeFilter filter)
			throws ResourceManagerException
	{
		return listFiles(getRootFolder(), resourceFolderAbsolutePath, filter);
	}


	/**
	 * @see com.g1.cdq.platform.resourcemanager.ResourceManager#listFiles(ResourceFolder,
	 *     String, ResourceNodeFilter)
	 */
	public ResourceFile[] listFiles(ResourceFolder referenceFolder,
			String resourceFolderRelativePath, ResourceNodeFilter filter)
			throws ResourceManagerException
	{
		ResourceNode node = resolveResourcePath(referenceFolder, resourceFolderRelativePath);
		// Resolution can end on a file, so the result must be checked before it is listed.
		if ( node.isFolder() == false )
		{
			throw new UnlistableResourceNodeException("Resource node '" + node.getPath() +
					"' is not a folder and cannot be listed");
		}

		return listFiles((ResourceFolder) node, filter);
	}


	/**
	 * @see com.g1.cdq.platform.resourcemanager.ResourceManager#listFolders(String,
	 *     ResourceNodeFilter)
	 */
	public  ResourceFolder[] listFolders(String resourceFolderAbsolutePath, ResourceNodeFilter filter)
			throws ResourceManagerException
	{
		return listFolders(getRootFolder(), resourceFolderAbsolutePath, filter);
	}


	/**
	 * @see com.g1.cdq.platform.resourcemanager.ResourceManager#listFolders(ResourceFolder,
	 *     String, ResourceNodeFilter)
	 */
	public ResourceFolder[] listFolders(ResourceFolder referenceFolder,
			String resourceFolderRelativePath, ResourceNodeFilter filter)
			throws ResourceManagerException
	{
		ResourceNode node = resolveResourcePath(referenceFolder, resourceFolderRelativePath);
		if ( node.isFolder() == false )
		{
			throw new UnlistableResourceNodeException("Resource node '" + node.getPath() +
					"' is not a folder and cannot be listed");
		}

		return listFolders((ResourceFolder) node, filter);
	}


	/**
	 * @see com.g1.cdq.platform.resourcemanager.ResourceManager#getResourceFileAsStream(String)
	 */
	public InputStream getResourceFileAsStream(String resourceFileAbsolutePath)
			throws ResourceManagerException
	{
		return getResourceFileAsStream(getRootFolder(), resourceFileAbsolutePath);
	}


	/**
	 * This is a significant method to this class, as it does two important
	 * things:
	 * <ol>
	 *   <li>It finds the resource node indicated by the referenceFolder and
	 *       filepath parameters</li>
	 *   <li>It properly generates the input stream (decrypting it, if
	 *       necessary)</li>
	 * </ol>
	 * 
	 * @see com.g1.cdq.platform.resourcemanager.ResourceManager#getResourceFileAsStream(ResourceFolder,
	 *     String)
	 */
	public InputStream getResourceFileAsStream(ResourceFolder referenceFolder,
			String resourceFileRelativePath) throws ResourceManagerException
	{
		ResourceNode node = resolveResourcePath(referenceFolder, resourceFileRelativePath);
		if ( node.isFile() == false )
		{
			throw new UnopenableResourceNodeException("Resource node '" + node.getPath() +
					"' is not a file and cannot be opened");
		}

		return openInputStream((ResourceFile) node);
	}


	/**
	 * Closes every input stream opened through this resource manager that is
	 * still open.
	 * @see com.g1.cdq.platform.resourcemanager.ResourceManager#release()
	 */
	public void release()
	{
		// iterate over a copy, since closing a stream removes it from the list
		for
		(
			Iterator<MyInputStream> openInputStreamIterator = new ArrayList<MyInputStream>(this._openInputStreams).iterator();
			openInputStreamIterator.hasNext();
		)
		{
			MyInputStream inputStream = openInputStreamIterator.next();
			try
			{
				inputStream.close();
			}
			catch (IOException e)
			{
				log.warn("Unable to close input stream during call to release()");
			}
		}
	}

	
	public ResourceNode resolveResourcePath(ResourceFolder referenceFolder, String relativeNodePath)
		throws ResourceManagerException
	{
		return this._defaultPathResolver.resolvePath(referenceFolder, relativeNodePath);
	}
	

	/**
	 * Automatically runs the release method.
	 * @see #release()
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable
	{
		try
		{
			// release() runs even if the caller forgot to call it, and super.finalize() runs even
			// if release() throws.
			release();
		}
		finally
		{
			super.finalize();
		}
	}


	//---------------------------------------------------------------------------
	// utility methods
	//---------------------------------------------------------------------------
	
	private static String formatHandleLocation(ResourceHandle handle)
	{
		// For example, the location type "file" and the location "/x" give "(file) /x".
		return '(' + handle.getLocationType() + ") " + handle.getLocation();
	}
	
	
	private static ResourceManagerThreadContext getThreadContext()
	{
		return (ResourceManagerThreadContext) _threadLocal.get();
	}
	

	//---------------------------------------------------------------------------
	// initialization
	//---------------------------------------------------------------------------

	static
	{
		_loader = createConfigurationLoader();
		_decryptionHandler = createDecrypter();
		_virtualFolderPathResolver = new PathResolver(VirtualFolderOnlyElementResolver.INSTANCE);
	}
	
	
	private static ResourceConfigurationLoader createConfigurationLoader()
	{
		return new XmlConfigurationLoaderFactory().createConfigurationLoader();
	}


	private static DecryptionHandler createDecrypter()
	{
		return (DecryptionHandler) createObjectFromResourceManagerProperties(PROPERTY_DECRYPTION_HANDLER_CLASS);
	}
	
	
	/**
	 * This method instantiates an object, the name of whose class is defined
	 * via a property file.  This class name is in the value of the property
	 * identified by javaClassPropertyName
	 *
	 * @param javaClassPropertyName The key to the class property.
	 * 
	 * @return The instantiated object.
	 */
	private static Object createObjectFromResourceManagerProperties(String javaClassPropertyName)
	{
		InputStream propertyStream = ResourceManagerImpl.class.getClassLoader()
				.getResourceAsStream(PROPERTY_FILE_NAME);
		Properties props = new Properties();
		try
		{
			// If the property file is not on the classpath, propertyStream is null and load fails
			// with an exception that the IOException handler does not catch.
			props.load(propertyStream);
		}
		catch (IOException e1)
		{
			throwIllegalStateException("Can't load resource manager properties", e1);
		}
		finally
		{
			try
			{
				// Errors while closing are ignored, because the properties have already been read
				// or the load has already failed.
				propertyStream.close();
			}
			catch (IOException e)
			{
			}
		}

		String className = props.getProperty(javaClassPropertyName);

		Class clazz = null;
		try
		{
			// A missing property makes className null, and forName then fails with an exception
			// that is not wrapped.
			clazz = Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throwIllegalStateException("Can't locate class '" + className + "'", e);
		}

		Object newInstance = null;

		try
		{
			// The class needs a public no-argument constructor.
			newInstance = clazz.newInstance();
		}
		catch (IllegalAccessException e)
		{
			throwIllegalStateException("Can't access class " + clazz.getName(), e);
		}
		catch (InstantiationException e)
		{
			throwIllegalStateException("Can't instantiate class " + clazz.getName(), e);
		}

		return newInstance;
	}


	private static void throwIllegalStateException(String message, Exception cause)
	{
		IllegalStateException ise = new IllegalStateException(message);
		// The cause is set with initCause because this IllegalStateException constructor takes
		// only a message.
		ise.initCause(cause);
		throw ise;
	}

	
	//---------------------------------------------------------------------------
	// inner classes
	//---------------------------------------------------------------------------

	/**
	 * A wrapper class over an application-defined input stream, so that the
	 * resource manager can more properly manage the lifecycle of these inputs
	 * streams.
	 * <p>
	 * The underlying input stream, while accessed via this class, is not
	 * decorated by this class.  Instead, this class simply extends the behavior
	 * of the underlying input stream -- by delegating to it.
	 * </p>
	 * <p>
	 * There are TWO things that a wrapped input stream must be able to do when
	 * asked.  It must be able to:
	 * </p>
	 * <ol>
	 * <li>Close itself</li>
	 * <li>Tell the resource manager that it has closed itself</li>
	 * </ol>
	 */
	private class MyInputStream
		extends InputStream
	{
		private InputStream _delegate;
		private boolean _isClosed;

		/**
		 * Upon creation, each new instance of this object must be able to tell
		 * the resource manager instance that it has been created.
		 */
		public MyInputStream(InputStream delegate)
		{
			super();
			this._delegate = delegate;
			// Registered at construction, so even a stream the caller never reads is tracked until
			// it is closed.
			ResourceManagerImpl.this._openInputStreams.add(this);
			this._isClosed = false;
		}


		/** @see java.io.InputStream#available() */
		public int available() throws IOException
		{
			return this._delegate.available();
		}

		/** @see java.io.InputStream#read() */
		public int read() throws IOException
		{
			return this._delegate.read();
		}

		/** @see java.io.InputStream#close() */
		public void close() throws IOException
		{
			// Closing twice does nothing after the first time, which lets release() and the caller
			// both close the same stream.
			if ( this._isClosed == false )
			{
				this._delegate.close();
				// The stream is removed only after the delegate closes successfully; if the
				// delegate's close throws, the stream stays in the list.
				ResourceManagerImpl.this._openInputStreams.remove(this);
				this._isClosed = true;
			}
		}

		/** @see java.io.InputStream#reset() */
		public synchronized void reset() throws IOException
		{
			this._delegate.reset();
		}

		/** @see java.io.InputStream#markSupported() */
		public boolean markSupported()
		{
			return this._delegate.markSupported();
		}

		/** @see java.io.InputStream#mark(int) */
		public synchronized void mark(int readlimit)
		{
			this._delegate.mark(readlimit);
		}


		/** @see java.io.InputStream#skip(long) */
		public long skip(long n) throws IOException
		{
			return this._delegate.skip(n);
		}

		/** @see java.io.InputStream#read(byte[]) */
		public int read(byte[] b) throws IOException
		{
			return this._delegate.read(b);
		}

		/** @see java.io.InputStream#read(byte[], int, int) */
		public int read(byte[] b, int off, int len) throws IOException
		{
			return this._delegate.read(b, off, len);
		}
	}


	private class MyResourceTreeBuilder
		implements ResourceTreeBuilder
	{

		private Stack<ResourceFolder> _folderStack;


		public MyResourceTreeBuilder()
		{
			super();
			this._folderStack = new Stack<ResourceFolder>();
			// The stack holds the folder currently being built, with the root at the bottom; start
			// pushes a folder and finish pops it.
			this._folderStack.push(ResourceManagerImpl.this._rootFolder);
		}


		public void startVirtualFolder(String folderName)
		{
			ResourceFolder parent = this._folderStack.peek();
			
			ResourceFolder folder = new ResourceFolder();
			folder.setName(folderName);
			folder.setManager(ResourceManagerImpl.this);
			// Virtual folders are marked static, which tells them apart from the nodes a connector
			// lists.
			folder.setIsStatic(true);
			
			parent.addVirtualFolder(folder);
			this._folderStack.push(folder);
		}
		

		public void finishVirtualFolder(String folderName)
		{
			// The name is not checked against the folder that is popped, so start and finish calls
			// must pair up correctly.
			this._folderStack.pop();
		}


		public ResourceFolder resolveVirtualFolderPath(String virtualFolderPath)
		{
			try
			{
				// Resolves from the root through virtual folders only, so any folder named here
				// must already have been started.
				ResourceNode node = _virtualFolderPathResolver.resolvePath(getRootFolder(), virtualFolderPath);
				if ( node.isFolder() == false )
				{
					throw new IllegalArgumentException("Path '" + virtualFolderPath + "' does not point to a virtual folder!");
				}
				return (ResourceFolder) node;
			}
			catch (ResourceManagerException e)
			{
				IllegalStateException ise = new IllegalStateException("Couldn't resolve virtual folder path '" + virtualFolderPath + "'");
				ise.initCause(e);
				throw ise;
			}
		}
		
		
		public void bindVirtualFolder(ResourceFolder virtualFolder, String location, ResourceConnector connector)
		{
			virtualFolder.setConnector(connector);
			// Once bound, the folder lists the connector's contents under this handle together
			// with its own virtual children.
			virtualFolder.setHandle(connector.getResourceHandle(location));
		}
		
	}
	

	/**
	 * A path element resolver that, given a folder and an element name, returns
	 * a <strong>virtual</strong> folder whose name matches the given element
	 * name.
	 */
	private static class VirtualFolderOnlyElementResolver
		implements PathResolver.ElementResolver
	{
		public static final PathResolver.ElementResolver INSTANCE = new VirtualFolderOnlyElementResolver();
		
		public ResourceNode resolveNextElement(ResourceFolder folder, String nextElement)
		{
			List virtualFolders = folder.getVirtualFolders();
			for (Iterator it = virtualFolders.iterator(); it.hasNext();)
			{
				ResourceFolder candidateFolder = (ResourceFolder) it.next();
				// Names match without regard to case, and the first folder added wins.
				if ( candidateFolder.getName().equalsIgnoreCase(nextElement) )
				{
					return candidateFolder;
				}
			}
			
			return null;
		}
	}


	private static class DefaultElementResolver
		implements PathResolver.ElementResolver
	{
		private MyNodeNameFilter _filter;
		private ResourceManagerImpl _manager;
		
		
		public DefaultElementResolver(ResourceManagerImpl manager)
		{
			super();
			this._filter = new MyNodeNameFilter();
			this._manager = manager;
		}


		public ResourceNode resolveNextElement(ResourceFolder folder, String nextElement) throws ResourceConnectorException 
		{
			// Each manager has one shared filter that is changed on every call, so resolution on
			// one manager must not overlap itself.
			this._filter.setNodeNameToFind(nextElement);
			ResourceFolder[] folders = this._manager.listFolders(folder, this._filter);
			if ( folders.length > 0 )
			{
				// A folder takes precedence over a file with the same name, and listing files is
				// skipped when a folder matches.
				return folders[0];
			}
			else
			{
				ResourceFile[] files = this._manager.listFiles(folder, this._filter);
				if ( files.length > 0 )
				{
					return files[0];
				}
				else
				{
					return null;
				}
			}
		}
	}
	
	
	private static class MyNodeNameFilter
		implements ResourceNodeFilter 
	{
		private String _nodeNameToFind;

		
		public MyNodeNameFilter()
		{
			super();
		}

		
		public void setNodeNameToFind(String nodeNameToFind)
		{
			this._nodeNameToFind = nodeNameToFind;
		}

		
		public boolean accept(ResourceNode node)
		{
			// If a node's name is null, this throws a NullPointerException.
			return node.getName().equalsIgnoreCase(this._nodeNameToFind);
		}
	}
	
	
	private static class ResourceManagerThreadContext
	{
		private Map<String, ResourceManagerImpl> _managers;

		public ResourceManagerThreadContext()
		{
			super();
			this._managers = new HashMap<>();
		}

		public ResourceManagerImpl getManager(String contextName)
		{
			return this._managers.get(contextName);
		}

		public void putManager(String contextName, ResourceManagerImpl manager)
		{
			this._managers.put(contextName, manager);
		}

		public void clear()
		{
			this._managers.clear();
		}
		
		public Collection<ResourceManagerImpl> getManagers()
		{
			// This returns the live values view, which clear() empties.
			return this._managers.values();
		}
	}

}
