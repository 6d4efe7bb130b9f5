/*
 * Tells whether external storage can be read and written now.
 */
package com.gs.util;

import android.os.Environment;

public class SDCardUtil
{
	/** True when external storage is mounted. */
	public static boolean checkSDCardPresent()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
