/*
 * Callback through which a license check reports whether the license was confirmed.
 */
package com.meltevio.lib.licenses;

public interface CheckLicenseListener
{
	void licenseChecked( boolean license_confirmed );
}
