/*
 * Shows the no-network layout and closes itself when its OK button is pressed; it is only a notice
 * and returns no result to whoever started it.
 */
package com.brasavo.sj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brasavo.sj.R;

/**
 * Opened instead of a request when there is no network; says so and closes on its button.
 */
public class NetworkPromptActivity extends Activity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_prompt);
		findViewById(R.id.btn_network_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		finish();
	}
}
