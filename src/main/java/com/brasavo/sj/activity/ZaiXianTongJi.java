/*
 * Reads a department id and a date, passes them as string extras to FDTimeSupervise and closes, so
 * the list screen opens with the new filter.
 */
package com.brasavo.sj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.brasavo.sj.R;

/**
 * Filter of the shops' online status: department and date, shown by FDTimeSupervise.
 */
public class ZaiXianTongJi extends Activity implements View.OnClickListener
{
	private EditText et_dept_id;
	private DatePicker dp_date;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zaixiantongji);
		et_dept_id = (EditText) findViewById(R.id.et_dept_id);
		dp_date = (DatePicker) findViewById(R.id.dp_date);
		findViewById(R.id.btn_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent(ZaiXianTongJi.this, FDTimeSupervise.class);
		intent.putExtra("dept_id", et_dept_id.getText().toString());
		intent.putExtra("YearTime", String.valueOf(dp_date.getYear()));
		// DatePicker months count from zero, so December comes back as 11 and is sent as "12".
		intent.putExtra("monthTime", String.valueOf(dp_date.getMonth() + 1));
		intent.putExtra("dayTime", String.valueOf(dp_date.getDayOfMonth()));
		startActivity(intent);
		// Finishing keeps the filter screen off the back stack.
		finish();
	}
}
