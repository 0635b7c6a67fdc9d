/*
 * Receives one header of column names, then data rows split the same way.
 */
package com.g1.cdq.platform.datamanager.query.table.userdefined;

public interface RecordStorer
{
	static public final int ANY_COLUMN = -1;
	
	public boolean setColumns(String[] columnNames);
	
	public void set(String[] values);
}
