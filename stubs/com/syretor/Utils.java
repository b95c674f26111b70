/*
 * Stand-in for the maker's shared helper library, which is not part of this repository. It holds
 * only the members this project calls. startNotificationAlarm would start the maker's server
 * notifications; that server can't be had, so here it only logs.
 */
package com.syretor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class Utils
{
	/**
	 * Fonts shipped in assets/fonts/, each as NAME.ttf.
	 */
	public enum FontName
	{
		Yekan
	}

	public static boolean isConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String encodeURL(String value) throws UnsupportedEncodingException
	{
		return URLEncoder.encode(value, "UTF-8");
	}

	public static void changeLanguage(Context context, String language)
	{
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static void setupFont(Context context, FontName font, int textViewId)
	{
		setupFont(context, font, (TextView) ((Activity) context).findViewById(textViewId));
	}

	public static void setupFont(Context context, FontName font, TextView textView)
	{
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + font.name() + ".ttf"));
	}

	public static void openWebsite(Context context, String url)
	{
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void startNotificationAlarm(Context context)
	{
		Log.i("Utils", "Server notifications are not available in this build.");
	}
}
