/*
 * Runs one LicenseChecker query in the background for the package name given to execute, then
 * passes the boolean result to the delegate on the main thread, so the delegate must be set before
 * the task finishes.
 */
package com.meltevio.lib.licenses;

import android.content.Context;
import android.os.AsyncTask;

import com.meltevio.lib.Log;

public class CheckLicenseTask extends
		AsyncTask<String, Void, Boolean>
{
	public CheckLicenseListener delegate = null;

	LicenseChecker checker;
	
	public CheckLicenseTask(Context ctx) {
		checker = new LicenseChecker(ctx);
	}
	
	public void SetTestUser(String userEmail)
	{
		checker.SetTestUser(userEmail);
	}

	@Override
	protected Boolean doInBackground(String... package_name)
	{
		// Only the first argument is used.
		Boolean allow = checker.Check(package_name[0]);
		Log.d("LicenseChecker return " + allow );
		return allow;
	}

	@Override
	protected void onPostExecute(Boolean allow)
	{
		delegate.licenseChecked(allow);
	}
}
