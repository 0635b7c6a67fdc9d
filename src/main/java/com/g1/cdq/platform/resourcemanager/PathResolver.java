/*
 * Resolves slash-separated paths by walking the tree one element at a time, and builds a node's
 * absolute path by climbing parents to the root. The child lookup for each step comes from an
 * ElementResolver, so the same walk can search real folder listings or only configured virtual
 * folders.
 */
package com.g1.cdq.platform.resourcemanager;

import java.util.Stack;

/**
 * A path resolver is what traverses a resource tree in order to resolve a
 * relative or absolute resource path.
 */
class PathResolver
{
	public interface ElementResolver
	{
		/**
		 * Returns the folder's child matching the element, or null, which makes the walk fail with
		 * UnresolvableResourcePathException.
		 */
		ResourceNode resolveNextElement(ResourceFolder folder, String nextElement)
			throws ResourceConnectorException;
	}


	//---------------------------------------------------------------------------
	// static stuff
	//---------------------------------------------------------------------------

	private static final char PATH_SEPARATOR = '/';


	/**
	 * Climbs the parent chain, which must reach the manager's root folder, pushing each node, then
	 * pops to write names root-first: root/x/y gives "/x/y".
	 */
	public static String generateResourcePath(AbstractResourceNode node)
	{
		ResourceFolder rootFolder = node.getManager().getRootFolder();
		// Without this check the loop below never runs and the root would get an empty path
		// instead of "/".
		if ( node == rootFolder ) return String.valueOf(PATH_SEPARATOR);

		Stack stack = new Stack();
		while ( node != rootFolder )
		{
			stack.push(node);
			node = (AbstractResourceNode) node.getParent();
		}

		StringBuffer sb = new StringBuffer();
		while ( stack.isEmpty() == false )
		{
			node = (AbstractResourceNode) stack.pop();
			sb.append(PATH_SEPARATOR);
			sb.append(node.getName());
		}
		return sb.toString();
	}


	//---------------------------------------------------------------------------
	// variables
	//---------------------------------------------------------------------------

	private ElementResolver _elementResolver;


	//---------------------------------------------------------------------------
	// Constructors
	//---------------------------------------------------------------------------

	public PathResolver(ElementResolver elementResolver)
	{
		super();
		this._elementResolver = elementResolver;
	}


	//---------------------------------------------------------------------------
	// methods
	//---------------------------------------------------------------------------

	public ResourceNode resolvePath(ResourceFolder referenceFolder, String relativePath)
		throws ResourceManagerException
	{
		// A null path throws NullPointerException here; a blank path resolves to the reference
		// folder itself.
		relativePath = relativePath.trim();

		if ( relativePath.length() == 0 ) return referenceFolder;

		String[] pathElements = getPathElements(relativePath);
		ResourceFolder currentFolder = referenceFolder;
		for ( int index = 0; index < pathElements.length; index++ )
		{
			boolean isLast = index == pathElements.length - 1;
			// Doubled interior slashes, as in "a//b", produce an empty element, rejected with an
			// unchecked IllegalArgumentException.
			String currentElement = pathElements[index].trim();
			if ( currentElement.length() == 0 )
			{
				throw new IllegalArgumentException("Resource path '" + relativePath +
						"' is not well-formed (path elements cannot be blank)");
			}

			ResourceNode node = this._elementResolver.resolveNextElement(currentFolder, currentElement);

			if ( node == null )
			{
				throw new UnresolvableResourcePathException("No node named '" + currentElement +
						"' exists as a child of folder '" + currentFolder + "'");
			}
			else
			{
				// Only the final element may be a file; every earlier element must be a folder to
				// descend into.
				if ( isLast ) return node;
				if ( node.isFolder() == false )
				{
					throw new UnresolvableResourcePathException("Node '" + currentElement +
							"' exists, but is not a child folder of '" + currentFolder.getPath() + "'");
				}
				else
				{
					currentFolder = (ResourceFolder) node;
				}
			}
		}

		// Reached only when there are no elements, as for "/" or "///".
		return currentFolder;
	}


	//---------------------------------------------------------------------------
	// utility methods
	//---------------------------------------------------------------------------

	private static String[] getPathElements(String path)
	{
		// Strips leading slashes within the first half and trailing slashes within the second, so
		// the scans never cross: "//a/b/" becomes "a/b", split to [a, b]. A leading slash
		// therefore does not make a path absolute.
		char[] ch = path.toCharArray();

		int i = 0;
		int halfway = ch.length / 2;
		for ( ; i < halfway; i++ ) { if ( ch[i] != PATH_SEPARATOR ) break; }

		int j = ch.length - 1;
		for ( ; j >= halfway; j-- ) { if ( ch[j] != PATH_SEPARATOR ) break; }

		// All slashes leave i past j: for "/", i stays 0 and j ends at -1.
		if ( i > j )
		{
			path = "";
		}
		else
		{
			path = new String(ch, i, j - i + 1);
		}

		if ( path.trim().length() == 0 )
		{
			return new String[0];
		}
		else
		{
			return path.split("/");
		}
	}
}
