/*
 * Reformats server timestamps for display: "2026-12-5 9:5:0" becomes "2026-12-05 09:05", padding
 * single digits and dropping the seconds.
 */
package com.gs.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateFormateUtil
{
	/**
	 * Turns "yyyy-M-d H:m:s" into the shown "yyyy-MM-dd HH:mm"; text that does not parse is
	 * returned as it is. Type 0 is the only one.
	 */
	public static String getDateShowStr(String time, int type)
	{
		try
		{
			return new SimpleDateFormat("yyyy-MM-dd HH:mm")
					.format(new SimpleDateFormat("yyyy-M-d H:m:s").parse(time));
		} catch (ParseException e)
		{
			return time;
		}
	}
}
