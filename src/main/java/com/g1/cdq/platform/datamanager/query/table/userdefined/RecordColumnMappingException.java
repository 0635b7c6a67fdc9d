/*
 * Checked storer exception that carries the number of the column a mapping problem refers to,
 * alongside the usual message and cause; each constructor hands message and cause to
 * RecordStorerException and keeps the number for getColumnNumber.
 */
package com.g1.cdq.platform.datamanager.query.table.userdefined;

public class RecordColumnMappingException extends RecordStorerException {

	private int _columnNumber;

	public RecordColumnMappingException(int columnNumber) {
		super();
		_columnNumber = columnNumber;
	}
	
	public RecordColumnMappingException(String string, int columnNumber) {
		super(string);
		_columnNumber = columnNumber;
	}

	public RecordColumnMappingException(String string, Throwable throwable, int columnNumber) {
		super(string, throwable);
		_columnNumber = columnNumber;
	}

	public RecordColumnMappingException(Throwable throwable, int columnNumber) {
		super(throwable);
		_columnNumber = columnNumber;
	}

	public int getColumnNumber() {
		return _columnNumber;
	}
	
}
