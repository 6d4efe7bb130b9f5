/*
 * Shows the save-or-cancel popup and ends with a result code that the caller tests.
 */
package com.brasavo.sj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brasavo.sj.R;

/**
 * Popup of the QR code screen: save answers result code 1234, on which ErWeiMaActivity saves the
 * code; cancel only closes.
 */
public class Pop_erweima extends Activity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_erweima);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_save)
		{
			// Only save sets a result; cancel leaves the default RESULT_CANCELED, on which the
			// caller saves nothing.
			setResult(1234);
		}
		finish();
	}
}
