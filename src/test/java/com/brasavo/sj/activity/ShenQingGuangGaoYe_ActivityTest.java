/*
 * Robolectric tests of the advert application screen for shop F7. The tests pick times in its
 * date-time dialog, supply a picture through faked camera and gallery results, and submit to a
 * StubServer whose applications and pictures maps record what arrived. Setup points SERVICE_URL at
 * the stub, runs AsyncTasks inline and mounts external storage, and every test starts on a fresh
 * screen.
 */
package com.brasavo.sj.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brasavo.sj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShenQingGuangGaoYe_ActivityTest
{
	private StubServer stub;
	private ShenQingGuangGaoYe_Activity activity;

	@Before
	public void start() throws Exception
	{
		stub = new StubServer(0, new File("stubs/shops.tsv"), new File("stubs/images"));
		// The address ends with "/" right after the port, so method names such as uploadFile form
		// the path.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putString("SERVICE_URL", "http://127.0.0.1:" + stub.getPort() + "/").commit();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Mounted storage lets the camera file be written under external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShenQingGuangGaoYe_Activity.class)
				.putExtra("FID", "F7").putExtra("TYPE_NUMBER", "2");
		activity = Robolectric.buildActivity(ShenQingGuangGaoYe_Activity.class, intent).setup().get();
	}

	@After
	public void stopStub()
	{
		stub.stop();
	}

	private String label(int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the dialog of a label, picks 2026-12-15 at the given time and sets it. */
	private void chooseTime(int labelId, int hour, int minute)
	{
		activity.findViewById(labelId).performClick();
		// The label's click is expected to open an AlertDialog holding a date picker and a time
		// picker.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(2026, 11, 15);
		((TimePicker) dialog.findViewById(R.id.timepicker)).setHour(hour);
		((TimePicker) dialog.findViewById(R.id.timepicker)).setMinute(minute);
		// The negative button is the one that writes the choice into the label.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bitmap picture()
	{
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// A plain 40 x 30 picture in one colour, so its size and bytes are easy to compare.
		bitmap.eraseColor(0xFFCC6633);
		return bitmap;
	}

	/** Picks a picture from the gallery: a MediaStore row whose DATA is the file the provider wrote. */
	private Uri pickFromGallery()
	{
		activity.findViewById(R.id.add_image).performClick();
		// The add button opens a popup window; its women entry is the gallery choice and men is
		// the camera.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.women).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(109, pick.requestCode);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

		// insertImage stores the bitmap through the content provider and returns the new row's URI
		// as text.
		Uri row = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), picture(), "", ""));
		// Answers the pick with that row, as a gallery app would.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(row));
		return row;
	}

	private static Bitmap shown(Activity activity)
	{
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_imageView))
				.getDrawable()).getBitmap();
	}

	@Test
	public void dialogWritesStartAndEndTimes()
	{
		chooseTime(R.id.tv_kaishishijian, 9, 5);
		chooseTime(R.id.tv_jieshushijian, 12, 30);

		// Times are zero-padded: 9 and 5 are shown as 09:05.
		assertEquals("2026-12-15 09:05", label(R.id.tv_kaishishijian));
		assertEquals("2026-12-15 12:30", label(R.id.tv_jieshushijian));
	}

	@Test
	public void cameraAndGalleryResultsShowThePicture() throws Exception
	{
		activity.findViewById(R.id.add_image).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.men).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(108, camera.requestCode);
		// The camera is told to write to a file under the project's camera folder.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(output.getPath().startsWith(Environment.getExternalStorageDirectory() + MapApps.SD_CAMERAIMG_2));
		// Writes the picture to that file before sending the result, as the camera app would.
		try (FileOutputStream out = new FileOutputStream(output.getPath()))
		{
			picture().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The camera's answer carries no data, so the screen must read the file it named.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// 40 is the test picture's own width.
		assertEquals(40, shown(activity).getWidth());

		pickFromGallery();
		assertEquals(40, shown(activity).getWidth());
	}

	private void assertRefused(String toast)
	{
		activity.findViewById(R.id.add_guanggaoshenqing).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// Each refusal must send nothing to the stub.
		assertTrue(stub.applications.isEmpty());
	}

	@Test
	public void submitChecksPictureStartEndAndTheirOrder() throws Exception
	{
		// The checks run in order: picture, start time, end time, then a start that comes after
		// the end.
		assertRefused("请先选择广告图片再进行申请");
		pickFromGallery();
		assertRefused("请先选择开始时间再进行申请");
		chooseTime(R.id.tv_kaishishijian, 12, 30);
		assertRefused("请先选择结束时间再进行申请");
		// A start of 12:30 and an end of 9:00 on the same day put the start after the end.
		chooseTime(R.id.tv_jieshushijian, 9, 0);
		assertRefused("您输入的开始时间大于停止时间");
	}

	@Test
	public void submitStoresApplicationAndPictureThenCloses() throws Exception
	{
		Uri row = pickFromGallery();
		chooseTime(R.id.tv_kaishishijian, 9, 0);
		chooseTime(R.id.tv_jieshushijian, 12, 30);

		activity.findViewById(R.id.add_guanggaoshenqing).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog stays open until the looper runs the upload's result.
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		shadowOf(Looper.getMainLooper()).idle();

		// The stub stored application "1" with these fields in this order, with the times in the
		// label format.
		assertEquals(Arrays.asList("118", "2", "F7", "2026-12-15 09:00", "2026-12-15 12:30"), stub.applications.get("1"));
		try (InputStream picture = activity.getContentResolver().openInputStream(row))
		{
			// The uploaded bytes must match the picked gallery file byte for byte.
			assertArrayEquals(picture.readAllBytes(), stub.pictures.get("1"));
		}
		// After the answer the dialog is closed and the screen finishes.
		assertFalse(progress.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutNetworkSubmitOpensThePromptAndClosesTheProgress()
	{
		pickFromGallery();
		chooseTime(R.id.tv_kaishishijian, 9, 0);
		chooseTime(R.id.tv_jieshushijian, 12, 30);
		// The network is taken away only after the times are set, so only the submit meets the
		// missing network.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		activity.findViewById(R.id.add_guanggaoshenqing).performClick();

		Intent prompt = shadowOf(activity).getNextStartedActivity();
		assertEquals(NetworkPromptActivity.class.getName(), prompt.getComponent().getClassName());
		// The latest dialog, the progress one, must be closed even though no request ran.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
