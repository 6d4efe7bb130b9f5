package com.gs.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Values shared between screens.
 */
public class Variable
{
	/** Downloaded images by URL: the Bitmap, or "nopic" when the download failed. */
	public static Map<String, Object> imageMap = new HashMap<String, Object>();
}
