/*
 * Stand-in for the ad service's banner view: no ad service can be had here. It is a plain view
 * that loads and shows nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void loadAd(AdRequest request)
	{
		android.util.Log.i("AdView", "loadAd: no ad service here, nothing is loaded");
	}
}
