/*
 * Holds the project folder name that paths and the default server address are built from, and a
 * static list to which every screen passed to addActivity is appended.
 */
package com.brasavo.sj.activity;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: project constants and the screens opened so far.
 */
public class MapApps extends Application
{
	/** The project's folder on the server and on external storage. */
	public static final String XIANGMU = "sj";
	/** Camera pictures under external storage; ends with a separator, as callers append the file name. */
	public static final String SD_CAMERAIMG_2 = "/" + XIANGMU + "/camera/";
	private static List<Activity> activityList = new ArrayList<Activity>();

	public static void addActivity(Activity activity)
	{
		activityList.add(activity);
	}
}
