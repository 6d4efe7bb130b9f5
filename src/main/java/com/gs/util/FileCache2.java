package com.gs.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.brasavo.sj.activity.MapApps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files in the app's folder on external storage.
 */
public class FileCache2
{
	private static FileCache2 instance = new FileCache2();

	public static FileCache2 getInstance()
	{
		return instance;
	}

	/** Writes the bitmap as PNG under the given file name. */
	public void savaBmpData(String name, Bitmap bitmap)
	{
		File dir = new File(Environment.getExternalStorageDirectory(), MapApps.XIANGMU);
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name)))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
