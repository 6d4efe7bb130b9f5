/*
 * Holds at most one progress dialog, in a static field.
 */
package com.gs.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while a request runs; CurrencyTask closes it when the answer arrives.
 */
public class ProgressUtil
{
	private static ProgressDialog dialog;

	public static void show(Context context, String message)
	{
		dialog = ProgressDialog.show(context, null, message);
	}

	public static void dismiss()
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		// Cleared even when the dialog is already closed, so a repeated dismiss does nothing.
		dialog = null;
	}
}
