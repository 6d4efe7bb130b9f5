/*
 * Callbacks for CurrencyTask: exactly one of the four methods is called per task, with the method
 * name, so one handler can serve several calls.
 */
package com.gs.task;

import android.content.Context;

import java.util.Map;

/**
 * Receives the outcome of a CurrencyTask on the UI thread.
 */
public abstract class WebServicesHandler
{
	protected Context context;

	public WebServicesHandler(Context context)
	{
		this.context = context;
	}

	/** Rows arrived: connMap holds them under "connList". */
	public abstract void successGetInfos(Context context, Map<String, Object> connMap, String methodName);

	/**
	 * The answer parsed but held no rows.
	 */
	public abstract void noInfos(Context context, String methodName);

	/** The server could not be reached or answered an HTTP error. */
	public abstract void netWorkError(Context context, String methodName);

	/** The answer could not be read. */
	public abstract void getDataError(Context context, String methodName);
}
