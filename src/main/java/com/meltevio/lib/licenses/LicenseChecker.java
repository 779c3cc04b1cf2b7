/*
 * Decides whether the device's user holds a license for a package by posting the package name and
 * an MD5 hash of the user's email to a license server and checking the reply for the word "allow".
 * The email comes from the first Google account on the device, or from the test user set with
 * SetTestUser when running on an emulator. With no email, an empty reply or a network error, the
 * result is false.
 */
package com.meltevio.lib.licenses;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.meltevio.lib.Log;
import com.meltevio.lib.StringUtils;
import com.meltevio.lib.http.HttpClientHelper;
import com.meltevio.lib.http.HttpPostHelper;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.util.EntityUtils;

public class LicenseChecker
{
	public final String URL = "http://licenses.example/check_license.php";

	Context context;
	String testUser;

	public LicenseChecker(Context ctx) {
		context = ctx;
	}
	
	public void SetTestUser(String userEmail)
	{
		testUser = userEmail;
	}

	/**
	 * @param package_name
	 * @return true if current package has a license for the user, false
	 *         otherwise
	 */
	public boolean Check(String package_name)
	{
		// Stays false unless a response arrives, so each early exit and each caught exception
		// returns this default.
		boolean valid = false;

		/**
		 * Get the first Google account
		 */
		String userEmail = getEmail();

		// on the emulator use the test user, if one is set
		if ( Log.isEmulator() && !TextUtils.isEmpty(testUser) )
			userEmail = testUser;

		// With no account and no test user, no request is sent and the check fails.
		if ( TextUtils.isEmpty(userEmail) )
		{
			Log.d("userEmail is null");
		}
		else
		{
			HttpClient httpclient = HttpClientHelper.Create();

			HttpPostHelper httpPostHelper = new HttpPostHelper(URL);

			httpPostHelper.SetHeader("Content-type",
					"application/x-www-form-urlencoded");

			httpPostHelper.AddParam("package", package_name);
			// The server receives only the hash of the email, never the address itself.
			httpPostHelper.AddParam("user", StringUtils.md5(userEmail));

			try
			{
				HttpResponse response = httpclient
						.execute(httpPostHelper.GetHttpPost());

				// Starts empty so that a response without an entity counts as not allowed.
				String responseString = new String();
				HttpEntity responseEntity = response.getEntity();
				if ( responseEntity != null )
					responseString = EntityUtils.toString(responseEntity);

				// A substring match, so the body passes as long as it contains the word anywhere,
				// e.g. "allowed" also yields true.
				valid = responseString.contains("allow");
			}
			catch (ClientProtocolException e)
			{
				Log.d("ClientProtocolException " + e.getMessage() );
			}
			catch (IOException e)
			{
				Log.d("IOException " + e.getMessage() );
			}
		}

		return valid;
	}

	private String getEmail()
	{
		AccountManager accountManager = AccountManager.get(context);
		Account account = getAccount(accountManager);

		return (account == null) ? null : account.name;
	}

	private Account getAccount(AccountManager accountManager)
	{
		// When there are several Google accounts, the first one in the returned order is used.
		// With none, the result is null, and Check treats that as having no user.
		Account[] accounts = accountManager.getAccountsByType("com.google");
		Account account;
		if ( accounts.length > 0 )
			account = accounts[0];
		else
			account = null;
		return account;
	}
}
