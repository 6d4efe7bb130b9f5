/*
 * Robolectric tests of the shop online-time list. Each test points the service address at a
 * StubServer that answers from stubs/shops.tsv and starts the screen with department and date
 * extras. The tests then check the list, its tabs, the filter screen and the no-network prompt.
 */
package com.brasavo.sj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavo.sj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FDTimeSuperviseTest
{
	private StubServer stub;

	@Before
	public void startStub() throws Exception
	{
		stub = new StubServer(0, new File("stubs/shops.tsv"), new File("stubs/images"));
		// Ends with "/", so CurrencyTask's method name lands in the path under sj.
		pointAt("http://127.0.0.1:" + stub.getPort() + "/" + MapApps.XIANGMU + "/");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopStub()
	{
		stub.stop();
	}

	private static void pointAt(String address)
	{
		// The same file and key that UtilTool.getServiceUrl reads, so the next request goes here.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putString("SERVICE_URL", address).commit();
	}

	private static FDTimeSupervise start(Intent intent)
	{
		FDTimeSupervise activity = Robolectric.buildActivity(FDTimeSupervise.class, intent).setup().get();
		// Delivers the list task's result, which is posted to the main looper, before the test
		// reads the list.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static FDTimeSupervise start(String dept, String day)
	{
		// All dates are in December 2026; only the day changes between tests.
		return start(new Intent(RuntimeEnvironment.getApplication(), FDTimeSupervise.class)
				.putExtra("dept_id", dept).putExtra("YearTime", "2026").putExtra("monthTime", "12")
				.putExtra("dayTime", day));
	}

	private static ListView list(FDTimeSupervise activity)
	{
		return (ListView) activity.findViewById(R.id.showListView);
	}

	private static String shopName(ListView list, int position)
	{
		// A null convertView makes the adapter inflate a fresh row, so rows can be read without
		// laying out the list.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_shop_name)).getText().toString();
	}

	@Test
	public void listsShopsNotOnTimeThenOnTimeTab()
	{
		FDTimeSupervise activity = start("D01", "15");
		assertEquals(View.VISIBLE, list(activity).getVisibility());
		// For D01 on the 15th the first list holds two shops; daySearch switches to a list with
		// one.
		assertEquals(2, list(activity).getAdapter().getCount());
		assertEquals("东门店", shopName(list(activity), 0));

		activity.findViewById(R.id.daySearch).performClick();
		// daySearch starts a new request, whose result again needs the looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("南门店", shopName(list(activity), 0));

		activity.findViewById(R.id.top_back_left).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dateWithoutRowsBadDataOrUnreachableServerHidesTheList()
	{
		// A day with no rows must leave the list hidden.
		assertEquals(View.GONE, list(start("D01", "1")).getVisibility());

		// An answer that is no JSON: the stub's image.
		pointAt("http://127.0.0.1:" + stub.getPort() + "/images/head.png?");
		// The trailing "?" turns the appended method name into a query string, so the stub sends
		// head.png, the JSON parse fails and getDataError is the path taken.
		assertEquals(View.GONE, list(start("D01", "15")).getVisibility());

		// With the stub stopped, the connection fails with an IOException, which is reported as a
		// network error.
		stub.stop();
		assertEquals(View.GONE, list(start("D01", "15")).getVisibility());
	}

	@Test
	public void withoutNetworkThePromptOpensInsteadOfARequest()
	{
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes GetNetWork report false, so the screen opens the prompt instead
		// of making a request.
		shadowOf(manager).setActiveNetworkInfo(null);

		Intent prompt = shadowOf(start("D01", "15")).getNextStartedActivity();
		assertEquals(NetworkPromptActivity.class.getName(), prompt.getComponent().getClassName());
		NetworkPromptActivity promptActivity = Robolectric.buildActivity(NetworkPromptActivity.class, prompt).setup().get();
		promptActivity.findViewById(R.id.btn_network_ok).performClick();
		assertTrue(promptActivity.isFinishing());
	}

	@Test
	public void filterChoosesDepartmentAndDate()
	{
		FDTimeSupervise activity = start("D01", "15");
		// The filter button opens ZaiXianTongJi and closes the list screen.
		activity.findViewById(R.id.ll_tijiao).performClick();
		assertTrue(activity.isFinishing());
		Intent filter = shadowOf(activity).getNextStartedActivity();
		ZaiXianTongJi zaiXian = Robolectric.buildActivity(ZaiXianTongJi.class, filter).setup().get();

		((EditText) zaiXian.findViewById(R.id.et_dept_id)).setText("D02");
		((DatePicker) zaiXian.findViewById(R.id.dp_date)).updateDate(2026, 11, 15);
		// Month 11 in updateDate is December, which ZaiXianTongJi sends as "12".
		zaiXian.findViewById(R.id.btn_search).performClick();

		Intent shown = shadowOf(zaiXian).getNextStartedActivity();
		assertEquals("D02", shown.getStringExtra("dept_id"));
		assertEquals("12", shown.getStringExtra("monthTime"));
		// The intent the filter started opens a new list screen, which must query with D02.
		ListView list = list(start(shown));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("北门店", shopName(list, 0));
	}
}
