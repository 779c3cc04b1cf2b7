/*
 * Stand-in for the in-app billing helper: no store can be had here, so it always answers
 * unpaid. Setup reports billing unavailable, and a purchase flow reports a failure and no
 * purchase.
 */
package com.meltevio.lib.iab;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	boolean mDebugLog = false;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey)
	{
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		listener.onIabSetupFinished(unavailable());
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData)
	{
		listener.onIabPurchaseFinished(unavailable(), null);
	}

	IabResult unavailable()
	{
		if (mDebugLog)
			Log.d("IabHelper", "billing is unavailable here");
		return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"Billing service unavailable on device.");
	}
}
