/*
 * Stand-in for an in-app billing purchase: no store can be had here, so the billing stand-in
 * never makes one; only the SKU and the developer payload it was bought with are kept.
 */
package com.meltevio.lib.iab;

public class Purchase
{
	String mSku;
	String mDeveloperPayload;

	public Purchase(String sku, String developerPayload)
	{
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}
}
