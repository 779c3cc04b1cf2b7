package com.meltevio.mybasket;

public class Constants
{
	//	log tag
	public static final String LOG_TAG = "MyBasket";
	
	//	in-app billing
	public static final String SKU_HIDE_ADS = "hide_ads";
	public static final int RC_REQUEST = 10001;

	
	//	db context menu delete button
	public static final int CM_DELETE_ID = 1;
	
	//	to save preferences
	public static final String PREFS_NAME = "MyBasaket";

	//	code for request
	public static final int RequestCode_EditPurchase = 1;
	public static final int RequestCode_Preferences = 2;
	public static final int RequestCode_NewPurchase = 3;

	//	For rate app
	public static final String PREFS_RATE_DONT_SHOW_AGAIN = "RateDontShowAgain";
	public static final String PREFS_RATE_LAUNCH_COUNT = "RateLaunchCount";
	public static final String PREFS_RATE_DATE_FIRST_LAUNCH = "RateDateFirstLaunch";
}
