/*
 * Sends debug text to the platform log under one fixed tag, and reports an emulator when any one
 * of five build-field checks matches.
 */
package com.meltevio.lib;

import android.content.ContentValues;
import android.os.Build;

public class Log
{
	public static final String TAG = "meltevio";

	public static void d(String message)
	{
		android.util.Log.d(TAG, message);
	}

	public static void d(ContentValues values)
	{
		d(values.toString());
	}

	/**
	 * @return true when running on an Android emulator
	 */
	public static boolean isEmulator()
	{
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.PRODUCT.contains("sdk");
	}
}
