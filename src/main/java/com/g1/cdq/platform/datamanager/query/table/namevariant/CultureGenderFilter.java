/*
 * Decides whether a name row's culture and gender are kept.
 */
package com.g1.cdq.platform.datamanager.query.table.namevariant;

import com.g1.cdq.platform.datamanager.Gender;

public interface CultureGenderFilter
{
	public boolean accept(String culture, Gender g);
}
