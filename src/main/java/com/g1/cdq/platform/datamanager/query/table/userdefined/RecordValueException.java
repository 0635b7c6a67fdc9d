/*
 * Checked storer exception for a bad cell, keeping both the column number and the raw string value
 * so a handler can report which input failed; constructors pass message and cause to
 * RecordStorerException.
 */
package com.g1.cdq.platform.datamanager.query.table.userdefined;

public class RecordValueException extends RecordStorerException {

	private int _columnNumber;
	/**
	 * The value as it was read, before any conversion.
	 */
	private String _value;
	
	public RecordValueException(int columnNumber, String value) {
		super();
		_columnNumber = columnNumber;
		_value = value;
	}

	public RecordValueException(String string, int columnNumber, String value) {
		super(string);
		_columnNumber = columnNumber;
		_value = value;
	}

	public RecordValueException(String string, Throwable throwable, int columnNumber, String value) {
		super(string, throwable);
		_columnNumber = columnNumber;
		_value = value;
	}

	public RecordValueException(Throwable throwable, int columnNumber, String value) {
		super(throwable);
		_columnNumber = columnNumber;
		_value = value;
	}

	public int getColumnNumber() {
		return _columnNumber;
	}

	public String getColumnValue() {
		return _value;
	}
	
}
