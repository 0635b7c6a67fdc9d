/*
 * Finds data bundles under the virtual path /data/ext of a ResourceManager and loads their table
 * files into a DataSetDAO. findBundles lists the subfolders whose names end in .jar. It reads each
 * folder's dataset.xml into a BundleInfo through getBundleInfo, populateDataSetInfo and
 * populateDatabaseInfo, and drops bundles whose descriptor can't be read or parsed. Each
 * BundleInfo keeps its bundle folder as its handle. mergeSharedTableData and
 * loadSegmentedTableData cast that handle back to ResourceFolder, open a named table file in it
 * and stream the file to the DAO as UTF-8, pipe-delimited data.
 */
package com.g1.cdq.platform.datamanager.loader;

import com.g1.cdq.platform.datamanager.DataSegment;
import com.g1.cdq.platform.datamanager.DataSet;
import com.g1.cdq.platform.datamanager.dao.DataSetDAO;
import com.g1.cdq.platform.resourcemanager.ResourceFile;
import com.g1.cdq.platform.resourcemanager.ResourceFolder;
import com.g1.cdq.platform.resourcemanager.ResourceHandle;
import com.g1.cdq.platform.resourcemanager.ResourceManager;
import com.g1.cdq.platform.resourcemanager.ResourceManagerException;
import com.g1.cdq.platform.resourcemanager.ResourceNode;
import com.g1.cdq.platform.resourcemanager.ResourceNodeFilter;
import com.g1.cdq.platform.resourcemanager.UniversallyAcceptingResourceNodeFilter;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ResourceBundleHandler implements BundleHandler {

	private static final String VIRTUAL_PATH_ADDON_DATA = "/data/ext";

	private static final Log log = LogFactory.getLog(ResourceBundleHandler.class);

	private ResourceManager _resourceManager;

	public ResourceBundleHandler(ResourceManager rm) {
		_resourceManager = rm;
	}

	public Collection<BundleInfo> findBundles() throws BundleHandlerException {
		ResourceFolder bundleFolder = null;

		try {
			// The resolved node is cast to ResourceFolder. A resolution failure is reported with
			// the path in the message.
			bundleFolder = (ResourceFolder) _resourceManager.resolveResourcePath(_resourceManager
					.getRootFolder(), VIRTUAL_PATH_ADDON_DATA);
		} catch (ResourceManagerException e) {
			throw new BundleHandlerException("Can't resolve resource path " + VIRTUAL_PATH_ADDON_DATA);
		}

		try {
			log.debug("Finding bundles in " + bundleFolder.getHandle().getLocation() + " . . .");
			List<BundleInfo> bundleList = new ArrayList<BundleInfo>();
			ResourceFolder[] bundles = bundleFolder.listFolders(BundleFilter.INSTANCE);
			for (int i = 0; i < bundles.length; i++) {
				BundleInfo bi = getBundleInfo(bundles[i]);
				// A null BundleInfo means that bundle's dataset.xml couldn't be read or parsed,
				// and that has already been logged. The bundle is skipped and the scan goes on
				// with the rest.
				if (bi != null) {
					bundleList.add(bi);
				}
			}

			return bundleList;
		} catch (ResourceManagerException e) {
			// Only a failure to list the bundle folder ends the scan; the message gives the
			// folder's location type and location.
			ResourceHandle rh = bundleFolder.getHandle();
			throw new BundleHandlerException("Can't scan main bundle folder! ["
					+ rh.getLocationType() + ": " + rh.getLocation() + "]", e);
		}
	}

	public void mergeSharedTableData(DataSetDAO dao, DataSet ds, BundleInfo bi,
			BundledTableData bdt) throws BundleHandlerException {
		InputStream inputStream = null;

		log.debug("Merging shared table data file " + bdt.getFileName() + " into "
				+ bdt.getDestinationTable() + ". . .");

		try {
			// The bundle handle is the folder set in getBundleInfo, so fileName is looked up
			// relative to that bundle folder.
			inputStream = _resourceManager.getResourceFileAsStream((ResourceFolder) bi
					.getBundleHandle(), bdt.getFileName());
			dao.mergeSharedDelimitedTableData(bdt.getDestinationTable(), inputStream, "UTF-8", "|");
		} catch (ResourceManagerException e) {
			throw new BundleHandlerException("Can't connect to table file ("
					+ bdt.getDestinationTable() + "," + bdt.getFileName() + ")", e);
		} finally {
			// The stream is closed whether or not the DAO call succeeded, and an IOException on
			// close is ignored so it doesn't replace the outcome of the try block.
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
			}
		}
	}

	public void loadSegmentedTableData(DataSetDAO dao, DataSegment seg, BundleInfo bi,
			BundledTableData bdt) throws BundleHandlerException {
		InputStream inputStream = null;

		log.debug("Adding segmented table data file " + bdt.getFileName() + " into "
				+ bdt.getDestinationTable() + ", segment " + seg.getName() + ". . .");

		try {
			inputStream = _resourceManager.getResourceFileAsStream((ResourceFolder) bi
					.getBundleHandle(), bdt.getFileName());
			// Same file lookup as mergeSharedTableData, but the rows are added under segment seg
			// instead of being merged into a shared table.
			dao.addSegmentedDelimitedTableData(seg, bdt.getDestinationTable(), inputStream, "UTF-8",
					"|");
		} catch (ResourceManagerException e) {
			throw new BundleHandlerException("Can't connect to table file ("
					+ bdt.getDestinationTable() + "," + bdt.getFileName() + ")", e);
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns null, after logging, when dataset.xml is missing, can't be opened or isn't
	 * well-formed XML; otherwise returns a BundleInfo whose handle is rf.
	 */
	private BundleInfo getBundleInfo(ResourceFolder rf) {
		InputStream inputStream = null;
		Document document = null;

		try {
			inputStream = _resourceManager.getResourceFileAsStream(rf, "dataset.xml");
			document = createSafeReader().read(inputStream);
		} catch (ResourceManagerException e) {
			log.error("Can't access dataset properties in bundle " + rf.getName(), e);
			return null;
		} catch (DocumentException e) {
			log.error("Can't parse dataset.xml in bundle " + rf.getName(), e);
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		BundleInfo info = new BundleInfo();
		// The handle must be set before populateDataSetInfo, which reads it back to list the
		// bundle's files.
		info.setBundleHandle(rf);
		if (!populateDataSetInfo(info, document)) {
			return null;
		}

		return info;
	}

	// Reader that does not resolve external entities or load external DTDs.
	private static SAXReader createSafeReader() {
		SAXReader reader = new SAXReader();
		setFeatureQuietly(reader, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureQuietly(reader, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureQuietly(reader, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader;
	}

	/**
	 * A parser that doesn't recognise or support a feature throws SAXException; that is logged at
	 * debug level and the reader is still used without the feature.
	 */
	private static void setFeatureQuietly(SAXReader reader, String feature, boolean value) {
		try {
			reader.setFeature(feature, value);
		} catch (SAXException e) {
			log.debug("XML parser feature not supported: " + feature);
		}
	}

	/**
	 * Returns true on every path, so a bad rank, a bad version or a failed file listing is logged
	 * but doesn't reject the bundle.
	 */
	private boolean populateDataSetInfo(BundleInfo info, Document doc) {
		Element datasetElement = doc.getRootElement();

		info.setName(datasetElement.attributeValue("name"));
		info.setLicenseCode(datasetElement.attributeValue("licenseCode"));

		ResourceFolder rf = (ResourceFolder) info.getBundleHandle();
		long lastModified = Long.MIN_VALUE;

		try {
			// Integer.parseInt also throws NumberFormatException for a null string, so a missing
			// rank attribute is logged the same way as a malformed one and setRank is not called.
			info.setRank(Integer.parseInt(datasetElement.attributeValue("rank")));
		} catch (NumberFormatException e) {
			log.error("Illegal rank " + datasetElement.attributeValue("rank") + " for dataset "
					+ info.getName() + ")", e);
		}

		try {
			info.setVersion(Integer.parseInt(datasetElement.attributeValue("version")));
		} catch (NumberFormatException e) {
			log.error("Illegal version " + datasetElement.attributeValue("version")
					+ " for dataset " + info.getName() + ")", e);
		}

		// dateModified is the largest getLastModified among non-static files; for example, files
		// at 1000 and 2500 give 2500. With no such files, or if listing fails, it stays
		// Long.MIN_VALUE.
		try {
			ResourceFile[] files = rf.listFiles(UniversallyAcceptingResourceNodeFilter.INSTANCE);
			for (int i = 0; i < files.length; i++) {
				if (files[i].isStatic())
					continue;
				lastModified = Math.max(lastModified, files[i].getLastModified());
			}
		} catch (ResourceManagerException e) {
			log.error("Can't list files in bundle " + rf.getName(), e);
		}
		info.setDateModified(new Timestamp(lastModified));

		// Each database child element becomes a BundledDatabaseInfo named by its name attribute,
		// added in document order.
		for (Iterator databaseElementIterator = datasetElement.elementIterator("database"); databaseElementIterator
				.hasNext();) {
			Element databaseElement = (Element) databaseElementIterator.next();
			BundledDatabaseInfo databaseInfo = new BundledDatabaseInfo(databaseElement
					.attributeValue("name"));
			populateDatabaseInfo(databaseInfo, databaseElement);

			info.addBundledDatabase(databaseInfo);
		}

		return true;
	}

	private void populateDatabaseInfo(BundledDatabaseInfo databaseInfo, Element databaseElement) {
		// shared-data and segmented-data are both optional, and element(name) returns only the
		// first matching child, so only the first of each is read.
		Element sharedDataElement = databaseElement.element("shared-data");
		if (sharedDataElement != null) {
			for (Iterator tableDataElementIterator = sharedDataElement.elementIterator("table-data"); tableDataElementIterator
					.hasNext();) {
				Element tableDataElement = (Element) tableDataElementIterator.next();
				databaseInfo.addSharedTableData(new BundledTableData(tableDataElement
						.attributeValue("destTable"), tableDataElement.attributeValue("fileName")));
			}
		}

		Element segmentedDataElement = databaseElement.element("segmented-data");
		if (segmentedDataElement != null) {
			for (Iterator segmentElementIterator = segmentedDataElement.elementIterator("segment"); segmentElementIterator
					.hasNext();) {
				Element segmentElement = (Element) segmentElementIterator.next();
				BundledDataSegment bds = new BundledDataSegment(segmentElement
						.attributeValue("name"), segmentElement.attributeValue("type"));
				// Each table-data child is attached to the segment, pairing its destTable and
				// fileName attributes.
				databaseInfo.addSegment(bds);

				for (Iterator tableDataElementIterator = segmentElement.elementIterator("table-data"); tableDataElementIterator
						.hasNext();) {
					Element tableDataElement = (Element) tableDataElementIterator.next();
					bds.addSegmentedData(new BundledTableData(tableDataElement
							.attributeValue("destTable"), tableDataElement.attributeValue("fileName")));
				}
			}
		}
	}

	private static class BundleFilter implements ResourceNodeFilter {

		public static final ResourceNodeFilter INSTANCE = new BundleFilter();

		public boolean accept(ResourceNode node) {
			// The suffix match ignores case, so both lib.jar and LIB.JAR count as bundles;
			// findBundles applies this filter through listFolders.
			return node.getName().toLowerCase().endsWith(".jar");
		}
	}
}
