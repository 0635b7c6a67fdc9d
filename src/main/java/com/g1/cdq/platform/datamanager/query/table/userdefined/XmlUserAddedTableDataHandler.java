package com.g1.cdq.platform.datamanager.query.table.userdefined;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Feeds the text of each "added" block of a user table file to the record storer, one header line
 * then data lines, split on the block's delimiter attribute:
 * <pre>
 * &lt;user-table&gt;
 *   &lt;added delimiter="|"&gt;
 *     FirstName|Gender|Culture
 *     MAREK|MASCULINE|POLISH
 *   &lt;/added&gt;
 *   &lt;deleted delimiter="|"&gt;...&lt;/deleted&gt;
 * &lt;/user-table&gt;
 * </pre>
 */
public class XmlUserAddedTableDataHandler extends DefaultHandler
{
	private XmlFlatTableDataHelper _helper;
	private String _blockElement;
	/**
	 * True only between the block's start and end tags. Text elsewhere, including whitespace
	 * between blocks, is dropped.
	 */
	private boolean _isInBlock;

	public XmlUserAddedTableDataHandler(RecordStorer recordStorer) {
		this(recordStorer, "added");
	}

	/**
	 * Reads the blocks with the given element name instead; all other text is ignored.
	 */
	XmlUserAddedTableDataHandler(RecordStorer recordStorer, String blockElement) {
		_helper = new XmlFlatTableDataHelper(recordStorer);
		_blockElement = blockElement;
	}

	public void setDocumentLocator(Locator locator) {
		_helper.setDocumentLocator(locator);
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (_blockElement.equals(localName)) {
			String delimiter = attributes.getValue("delimiter");
			// A missing delimiter attribute is passed on as an empty string, never null.
			_helper.setDelimiterCharacter(delimiter == null ? "" : delimiter);
			_isInBlock = true;
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (_isInBlock) {
			// SAX may deliver one block's text in several calls, and each piece is passed on in
			// order.
			_helper.characters(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (_blockElement.equals(localName)) {
			// Closes the current block, so a following block starts again from its own header
			// line.
			_helper.finish();
			_isInBlock = false;
		}
	}
}
