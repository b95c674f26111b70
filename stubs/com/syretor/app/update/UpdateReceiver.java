/*
 * Stand-in for the maker's update checker, whose server can't be had here: it checks nothing.
 */
package com.syretor.app.update;

import android.content.Context;
import android.util.Log;

public class UpdateReceiver
{
	public UpdateReceiver(Context context, boolean showResult)
	{
		Log.i("UpdateReceiver", "No update server in this build.");
	}
}
