/*
 * Shows a department's shop online-time records for a date taken from the intent. On start it
 * calls the queryShopOnlineTime service with flag "NG", and the month and day tabs re-query with
 * "NG" or "OK" while highlighting the chosen tab in red. Results come back through the wsh
 * handler, which sets a ShenHeAdapter on the list, or hides the list when the call fails or
 * returns nothing. With no network, NetworkPromptActivity is opened instead of a query.
 */
package com.brasavo.sj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavo.sj.R;
import com.gs.adapter.ShenHeAdapter;
import com.gs.task.CurrencyTask;
import com.gs.task.WebServicesHandler;
import com.gs.task.WebServicesMap;
import com.gs.util.GetNetWork;

import java.util.List;
import java.util.Map;

public class FDTimeSupervise extends Activity implements View.OnClickListener
{
	private LinearLayout ll_shaixuan;
	private ListView showListView;
	private TextView monthSearch, daySearch;
	private LinearLayout top_back_left;
	private ListView monthListView, dayListView;
	private TextView titleTime;
	/**
	 * initData replaces these empty defaults with the intent extras, so any missing extra becomes
	 * null and is sent as-is.
	 */
	private String monthTime = "", dayTime = "", YearTime = "";
	private List<Map<String, Object>> list = null;
	private ShenHeAdapter notOnTimeAdapter, onlineTimeAdapter;
	private Intent intent;
	private String dept_id;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tongjishow);
		initView();
		initData();
		// dept_id and the dates must be read from the intent before this first query.
		searchFDOnTime(dept_id, YearTime, monthTime, dayTime,"NG");

	}

	// 查询分店不按时上线进度
	private synchronized void searchFDNotOnTime(String deptid, String year,
			String month, String day)
	{
		// The values are put in the argument order, each under the key "String", and the last
		// value is always null here.
		WebServicesMap servicesParameters = new WebServicesMap();
		servicesParameters.put("String", deptid);
		servicesParameters.put("String", year);
		servicesParameters.put("String", month);
		servicesParameters.put("String", day);
		servicesParameters.put("String", null);
		if (GetNetWork.getDecideNetwork(this))
		{
			// The empty anonymous subclass adds no behaviour; replies go to wsh under the method
			// name given here.
			new CurrencyTask("search_fendianNotOnTime", servicesParameters, wsh,
					this)
			{
			}.execute();
		} else
		{
			Intent intent = new Intent(FDTimeSupervise.this,
					NetworkPromptActivity.class);
			startActivity(intent);
		}
	}

	// 查询商铺上线情况，flag 为 "NG" 或 "OK"
	private synchronized void searchFDOnTime(String deptid, String year,
			String month, String day,String flag)
	{
		WebServicesMap servicesParameters = new WebServicesMap();
		servicesParameters.put("String", deptid);
		servicesParameters.put("String", year);
		servicesParameters.put("String", month);
		servicesParameters.put("String", day);
		// flag is sent in the fifth position; the month tab sends "NG" and the day tab sends "OK".
		servicesParameters.put("String", flag);
		if (GetNetWork.getDecideNetwork(this))
		{
			new CurrencyTask("queryShopOnlineTime", servicesParameters, wsh,
					FDTimeSupervise.this)
			{
			}.execute();
		} else
		{
			Intent intent = new Intent(FDTimeSupervise.this,
					NetworkPromptActivity.class);
			startActivity(intent);
		}
	}

	private void initData()
	{
		intent = getIntent();
		dept_id = intent.getStringExtra("dept_id");
		monthTime = intent.getStringExtra("monthTime");
		dayTime = intent.getStringExtra("dayTime");
		YearTime = intent.getStringExtra("YearTime");
	}

	private void initView()
	{
		titleTime = (TextView) findViewById(R.id.titleTime);
		monthSearch = (TextView) findViewById(R.id.monthSearch);
		daySearch = (TextView) findViewById(R.id.daySearch);
		ll_shaixuan = (LinearLayout) findViewById(R.id.ll_tijiao);
		showListView = (ListView) findViewById(R.id.showListView);
		top_back_left = (LinearLayout) findViewById(R.id.top_back_left);

		top_back_left.setOnClickListener(this);
		ll_shaixuan.setOnClickListener(this);
		monthSearch.setOnClickListener(this);
		daySearch.setOnClickListener(this);

	}

	/**
	 * This is a field initializer, so it runs when the activity is constructed and wsh already
	 * exists when onCreate makes the first query.
	 */
	WebServicesHandler wsh = new WebServicesHandler(FDTimeSupervise.this)
	{

		@Override
		public void netWorkError(Context context, String methodName)
		{
			showListView.setVisibility(View.GONE);
		}

		@Override
		public void noInfos(Context context, String methodName)
		{
			showListView.setVisibility(View.GONE);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void successGetInfos(Context context,
				Map<String, Object> connMap, String methodName)
		{

			// The method name tells the two queries apart; both fill the same list view, so
			// whichever reply is handled last is the one shown.
			if ("search_fendianNotOnTime".equals(methodName))
			{
				// The rows come from the "connList" entry; a null or empty list hides the view
				// instead of showing an empty adapter.
				list = (List<Map<String, Object>>) connMap.get("connList");
				if (list != null && list.size() > 0)
				{
					showListView.setVisibility(View.VISIBLE);
					notOnTimeAdapter = new ShenHeAdapter(FDTimeSupervise.this, "FD",
							list);
					showListView.setAdapter(notOnTimeAdapter);
					// Only the field is cleared here; the adapter keeps its own reference to the
					// rows.
					list = null;
				} else
				{
					showListView.setVisibility(View.GONE);
				}
			} else if("queryShopOnlineTime".equals(methodName)){
				list = (List<Map<String, Object>>) connMap.get("connList");
				if (list != null && list.size() > 0)
				{
					showListView.setVisibility(View.VISIBLE);
					onlineTimeAdapter = new ShenHeAdapter(FDTimeSupervise.this,
							"FD", list);
					showListView.setAdapter(onlineTimeAdapter);
					list = null;
				} else
				{
					showListView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void getDataError(Context context, String methodName)
		{
			showListView.setVisibility(View.GONE);
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.top_back_left:
			finish();
			break;
		case R.id.ll_tijiao:
			// The filter button replaces this screen with ZaiXianTongJi rather than stacking on
			// top of it.
			Intent intent = new Intent(FDTimeSupervise.this, ZaiXianTongJi.class);
			startActivity(intent);
			finish();
			break;
		case R.id.monthSearch:
			// The red text marks the active tab; both tabs re-send the same department and dates
			// and differ only in the flag.
			monthSearch.setTextColor(Color.RED);
			daySearch.setTextColor(Color.BLACK);
			searchFDOnTime(dept_id, YearTime, monthTime, dayTime,"NG");
			break;
		case R.id.daySearch:
			monthSearch.setTextColor(Color.BLACK);
			daySearch.setTextColor(Color.RED);
			searchFDOnTime(dept_id, YearTime, monthTime, dayTime,"OK");
			break;

		}
	}
	
}
