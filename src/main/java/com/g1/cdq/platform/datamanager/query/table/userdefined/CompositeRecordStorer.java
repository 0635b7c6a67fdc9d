/*
 * Forwards the header and each row to several storers in the order they were added. setColumns
 * stops at the first storer that refuses, so later storers never see that header; set always
 * reaches every storer.
 */
package com.g1.cdq.platform.datamanager.query.table.userdefined;

import java.util.ArrayList;
import java.util.List;

public class CompositeRecordStorer implements RecordStorer {

	private List<RecordStorer> _recordStorers;
	
	public CompositeRecordStorer() {
		_recordStorers = new ArrayList<RecordStorer>();
	}
	
	public void addRecordStorer(RecordStorer recordStorer) {
		_recordStorers.add(recordStorer);
	}

	public boolean setColumns(String[] columnNames) {
		for (RecordStorer rs : _recordStorers) {
			if (!rs.setColumns(columnNames)) {
				return false;
			}
		}
		return true;
	}

	public void set(String[] values) {
		for (RecordStorer rs : _recordStorers) {
			rs.set(values);
		}		
	}

}
