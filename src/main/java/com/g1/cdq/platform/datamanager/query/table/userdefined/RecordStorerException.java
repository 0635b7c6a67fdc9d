/*
 * Checked base exception for record storing errors, extended by the column mapping and value
 * exceptions; each constructor only passes message and cause to Exception.
 */
package com.g1.cdq.platform.datamanager.query.table.userdefined;

public class RecordStorerException extends Exception {

	public RecordStorerException() {
		super();
	}

	public RecordStorerException(String string) {
		super(string);
	}

	public RecordStorerException(String string, Throwable throwable) {
		super(string, throwable);
	}

	public RecordStorerException(Throwable throwable) {
		super(throwable);
	}
	
}
