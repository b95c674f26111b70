/*
 * Stand-in for the maker's ad service, which can't be had here: it fetches no ad and leaves the
 * banner empty.
 */
package com.syretor.app.ads;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

public class AdsReceiver
{
	public static void getAds(Context context, ImageView banner)
	{
		Log.i("AdsReceiver", "No ad service in this build.");
	}
}
