/*
 * Process-wide map from URL or path to decoded bitmap, reached through one static instance; every
 * access is synchronized, so background loaders and the UI thread can use it together.
 */
package com.gs.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps kept in memory by their URL or file path.
 */
public class BitmapCache
{
	private static BitmapCache instance = new BitmapCache();
	private Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static BitmapCache getInstance()
	{
		return instance;
	}

	public synchronized Bitmap getBitmap(String key)
	{
		return cache.get(key);
	}

	public synchronized void addCacheBitmap(String key, Bitmap bitmap)
	{
		cache.put(key, bitmap);
	}

	public synchronized void cleanCache()
	{
		cache.clear();
	}
}
