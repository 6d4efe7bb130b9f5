/*
 * Robolectric tests of the QR code screen, started with a user id, a colour and an avatar URL. The
 * tests read the drawn code back with ZXing and check its colour, its centre pixel and the name
 * label. They also drive the save popup through a faked activity result. A StubServer serves the
 * avatar images from stubs/images.
 */
package com.brasavo.sj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavo.sj.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.gs.util.UtilTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ErWeiMaActivityTest
{
	private StubServer stub;
	private String images;

	@Before
	public void startStub() throws Exception
	{
		stub = new StubServer(0, new File("stubs/shops.tsv"), new File("stubs/images"));
		images = "http://127.0.0.1:" + stub.getPort() + "/images/";
		// AsyncTasks run inline on the calling thread, so idling the main looper is all that is
		// needed to deliver their results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopStub()
	{
		stub.stop();
	}

	private ErWeiMaActivity start(String userId, int color, String avatar)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErWeiMaActivity.class)
				.putExtra("color", color).putExtra("bitmap", avatar);
		// Leaving user_id out tests the case where the screen must find an id on its own.
		if (userId != null)
		{
			intent.putExtra("user_id", userId);
		}
		ErWeiMaActivity activity = Robolectric.buildActivity(ErWeiMaActivity.class, intent).setup().get();
		// Runs the work posted to the main thread, such as the avatar task's result, before the
		// test looks.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static Bitmap shownCode(Activity activity)
	{
		ImageView code = (ImageView) activity.findViewById(R.id.iv_erweima);
		return ((BitmapDrawable) code.getDrawable()).getBitmap();
	}

	private static String decode(Bitmap code) throws Exception
	{
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void showsCodeOfDownloadPageInChosenColourWithName() throws Exception
	{
		UtilTool.storeUser(RuntimeEnvironment.getApplication(), "USER_NAME", "张三");
		ErWeiMaActivity activity = start("u42", 5, images + "head.png");

		Bitmap code = shownCode(activity);
		// The expected text is built on the same default address that UtilTool.getServiceUrl uses
		// when no SERVICE_URL is set.
		assertEquals("http://www.app.example:80/" + MapApps.XIANGMU + "/turnToDownLoadPage.jsp?userid=u42&type=2",
				decode(code));
		// The top left finder pattern starts at the quiet zone's inner corner.
		int x = 0;
		// Stops at the first pixel that is not opaque white; a code drawn without a margin would
		// stop at 0.
		while (code.getPixel(x, x) == 0xFFFFFFFF)
		{
			x++;
		}
		// With colour 5 the dark modules are expected to be 0xFF0000FF.
		assertEquals(0xFF0000FF, code.getPixel(x, x));
		assertEquals("张三", ((TextView) activity.findViewById(R.id.erweima_tv_name_value)).getText().toString());

		activity.findViewById(R.id.ewm_iv_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startWithoutUserIdEncodesTheLastId() throws Exception
	{
		start("u42", 0, images + "head.png");
		// The second start has no user_id, yet it must still encode u42 from the first start.
		ErWeiMaActivity again = start(null, 0, images + "head.png");

		assertTrue(decode(shownCode(again)).endsWith("?userid=u42&type=2"));
	}

	@Test
	public void drawsAvatarInTheCentreOrNopicWhenTheDownloadFails()
	{
		// The centre pixel is the avatar colour when head.png loads, and the grey placeholder when
		// missing.png cannot be loaded.
		assertEquals(0xFF3366CC, shownCode(start("u42", 0, images + "head.png")).getPixel(250, 250));
		assertEquals(0xFF999999, shownCode(start("u42", 0, images + "missing.png")).getPixel(250, 250));
	}

	private ErWeiMaActivity chooseInPopup(int button)
	{
		ErWeiMaActivity activity = start("u42", 3, images + "head.png");
		// Opens the popup for a result with request code 1234.
		activity.findViewById(R.id.btn_saoyisao).performClick();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(1234, started.requestCode);

		// The popup is built from the very intent the screen started, as the system would do.
		Pop_erweima pop = Robolectric.buildActivity(Pop_erweima.class, started.intent).setup().get();
		pop.findViewById(button).performClick();
		assertTrue(pop.isFinishing());
		// Feeds back the popup's code: 1234 after save, and RESULT_CANCELED after cancel, since
		// that path sets none.
		shadow.receiveResult(started.intent, shadowOf(pop).getResultCode(), null);
		return activity;
	}

	@Test
	public void saveChoicePutsCodeIntoGalleryAndFile()
	{
		ErWeiMaActivity activity = chooseInPopup(R.id.btn_save);

		// Saving inserts one MediaStore image row and writes 3.png into the project folder.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
		assertTrue(new File(Environment.getExternalStorageDirectory(), MapApps.XIANGMU + "/3.png").isFile());
		assertEquals("二维码保存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelChoiceSavesNothing()
	{
		ErWeiMaActivity activity = chooseInPopup(R.id.btn_cancel);

		// Cancel must leave no MediaStore row, no file and no toast.
		assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
		assertFalse(new File(Environment.getExternalStorageDirectory(), MapApps.XIANGMU + "/3.png").exists());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
