/*
 * Declares a single yes-or-no check of a license string.
 */
package com.g1.cdq.platform.tablemanager;

public interface LicenseChecker
{
  public boolean isLicenseValid(String license);
}
