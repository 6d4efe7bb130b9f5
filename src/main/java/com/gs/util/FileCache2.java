/*
 * Maps file names into the sj folder of external storage and writes bitmaps there as PNG, through
 * one shared instance.
 */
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

	/** The file of the given name in the app's folder. */
	public File getFile(String name)
	{
		return new File(new File(Environment.getExternalStorageDirectory(), MapApps.XIANGMU), name);
	}

	/** Writes the bitmap as PNG under the given file name. */
	public void saveBmpData(String name, Bitmap bitmap)
	{
		File file = getFile(name);
		// Creates the folder when it is missing; the result is not checked, so a failure shows up
		// as the stream's IOException.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
