/*
 * Reads and writes string values in two private preference files; a missing key always reads as
 * the empty string.
 */
package com.gs.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasavo.sj.activity.MapApps;

/**
 * Settings (file "setting") and the user's values (file "user"), kept in SharedPreferences.
 */
public class UtilTool
{
	public static String getString(Context context, String key)
	{
		return context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString(key, "");
	}

	/** The web service address: the setting "SERVICE_URL", by default the app's server. */
	public static String getServiceUrl(Context context)
	{
		String url = getString(context, "SERVICE_URL");
		// An empty or missing setting falls back to the built-in address, which ends with "/" as
		// CurrencyTask needs.
		return url.length() > 0 ? url : "http://www.app.example:80/" + MapApps.XIANGMU + "/";
	}

	public static void storeUser(Context context, String key, String value)
	{
		SharedPreferences user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// commit writes synchronously, so the value can be read as soon as this returns.
		user.edit().putString(key, value).commit();
	}

	public static String getUserStr(Context context, String key)
	{
		return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString(key, "");
	}
}
