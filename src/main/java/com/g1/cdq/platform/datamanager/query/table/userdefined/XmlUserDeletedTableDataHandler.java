package com.g1.cdq.platform.datamanager.query.table.userdefined;

/**
 * Feeds the text of each "deleted" block of a user table file to the record storer, in the same
 * format as the added blocks.
 */
public class XmlUserDeletedTableDataHandler extends XmlUserAddedTableDataHandler
{
	public XmlUserDeletedTableDataHandler(RecordStorer recordStorer) {
		// Same parsing as the added handler, but only text inside deleted elements reaches the
		// storer.
		super(recordStorer, "deleted");
	}
}
