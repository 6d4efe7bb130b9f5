/*
 * Shows a QR code for the current user and lets them save it to the gallery. initData reads the
 * user id and colour number from the intent, appends them to the download-page URL and calls
 * createQRImage, which draws the code into the bitmap field. If an avatar URL was passed, a
 * background task fetches that image, and onPostExecute scales it and paints it into the centre of
 * the same bitmap. The scan button opens Pop_erweima, and a matching result code saves the bitmap
 * in onActivityResult.
 */
package com.brasavo.sj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.brasavo.sj.R;
import com.gs.task.CurrencyTask;
import com.gs.util.BitmapCache;
import com.gs.util.FileCache2;
import com.gs.util.ImgUtil;
import com.gs.util.UtilTool;
import com.gs.util.Variable;

import java.util.Hashtable;
import java.util.Map;

public class ErWeiMaActivity extends Activity implements View.OnClickListener
{
	private ImageView iv_erweima;
	private ImageView iv_erweima_touxiang;
	private Button btn_saoyisao;
	private TextView tv_name_value;
	/**
	 * QR bitmap built by createQRImage; addHead paints the avatar onto this same object.
	 */
	private Bitmap bitmap;
	private Bitmap headbitmap;
	/**
	 * Stays null until the avatar task finishes, so saving is ignored before then.
	 */
	private Bitmap saveBitmap;
	private String url = "http://www.app.example:80/" + MapApps.XIANGMU
			+ "/turnToDownLoadPage.jsp";
	private int QR_WIDTH = 500, QR_HEIGHT = 500;
	private String head_url, user_id, name_value, ImgUrl;
	private int color = 0x0FF00000;
	private int curColor = 0;
	private ImageView ewm_iv_back;
	private String type = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_er_wei_ma);
		MapApps.addActivity(this);
		initUI();
		initData();
	}

	private void initData()
	{
		Intent intent = getIntent();
		ImgUrl = intent.getStringExtra("bitmap");
		headbitmap = BitmapCache.getInstance().getBitmap(ImgUrl);
		// The download only starts for a non-empty URL that is not the literal text "null".
		if (ImgUrl != null && !ImgUrl.equals("") && !ImgUrl.equals("null"))
		{
			new CurrencyTask(null, null, null, this)
			{
				@Override
				protected Map<String, Object> doInBackground(Void... params)
				{
					String isYuMing = UtilTool.getString(context, "ISYUMING");
					Bitmap bitMap = ImgUtil
							.downloadImageByUrl_ApacheClient(ImgUrl,
									isYuMing);
					// When the download fails, "nopic" is recorded for the URL and the nopic
					// drawable is cached under it, so a placeholder head is still drawn.
					if (bitMap == null)
					{
						Variable.imageMap.put(ImgUrl, "nopic");
						bitMap = BitmapFactory.decodeResource(
								context.getResources(), R.drawable.nopic);
						BitmapCache.getInstance().addCacheBitmap(ImgUrl,
								bitMap);
					} else
					{
						Variable.imageMap.put(ImgUrl, bitMap);
						BitmapCache.getInstance().addCacheBitmap(ImgUrl,
								bitMap);
					}

					currencyMap.put("pic", bitMap);

					return currencyMap;
				}

				// Runs on the UI thread after initData has returned, so createQRImage has already
				// filled bitmap by this point.
				protected void onPostExecute(Map<String, Object> result)
				{
					headbitmap = (Bitmap) currencyMap.get("pic");
					if (headbitmap != null)
					{
						addHead(bitmap);
						saveBitmap = bitmap;
						iv_erweima.setImageBitmap(bitmap);
					}
				};
			}.execute();
		}

		
		if(null ==  user_id || user_id.length()==0){
			user_id = intent.getStringExtra("user_id");
		}
		
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.myself_head_img);
		bd.getBitmap();

		// A user id from the intent is stored under eriweima_user_id; when the extra is missing,
		// the last stored id is read back instead.
		if (user_id != null)
		{
			UtilTool.storeUser(this, "eriweima_user_id", user_id);
		} else
		{
			user_id = UtilTool.getUserStr(this, "eriweima_user_id");
		}
		
		name_value = UtilTool.getUserStr(this, "USER_NAME");
		tv_name_value.setText(name_value);
		// A missing extra gives 0, which createQRImage turns into the default colour.
		int color = intent.getIntExtra("color", 0);
		curColor = color;

		// For example, user id 42 gives a URL ending in ?userid=42&type=2.
		url += "?userid=" + user_id + "&type=" + type;
		createQRImage(url, color);
	}

	private void initUI()
	{
		iv_erweima = (ImageView) findViewById(R.id.iv_erweima);
		iv_erweima_touxiang = (ImageView) findViewById(R.id.iv_erweimatouxiang);
		btn_saoyisao = (Button) findViewById(R.id.btn_saoyisao);
		tv_name_value = (TextView) findViewById(R.id.erweima_tv_name_value);
		ewm_iv_back = (ImageView) findViewById(R.id.ewm_iv_back);

		ewm_iv_back.setOnClickListener(this);
		btn_saoyisao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ewm_iv_back:
			finish();
			break;
		case R.id.btn_saoyisao:
			Intent intent = new Intent(ErWeiMaActivity.this, Pop_erweima.class);
			intent.putExtra("bitmap", ImgUrl);
			// Pop_erweima gets the avatar URL; the save in onActivityResult happens only if it
			// returns result code 1234.
			startActivityForResult(intent, 1234);
			break;

		default:
			break;
		}

	}

	/**
	 * 保存图片
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		System.err.println("======1111111111");
		// Nothing is saved until the avatar task has set saveBitmap.
		if (saveBitmap != null)
		{
			System.err.println("======222222");
			if (resultCode == 1234)
			{
				System.err.println("======3333333333");
				MediaStore.Images.Media.insertImage(
						getContentResolver(),
						saveBitmap, "", "");

				// The file is named after the colour number, for example 3.png for colour 3, so
				// each colour overwrites its own file. The media-scanner broadcast then indexes
				// that file.
				FileCache2.getInstance().saveBmpData(
						curColor + ".png", saveBitmap);
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri url = Uri.fromFile(FileCache2.getInstance().getFile(
						curColor + ".png"));
				intent.setData(url);
				sendBroadcast(intent);
				Toast.makeText(this, "二维码保存成功", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * 生成二维码
	 * 
	 * @param url
	 * @param num 颜色编号
	 */
	public void createQRImage(String url, int num)
	{
		try
		{
			// 判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1)
			{
				return;
			}
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
			// The pixels are stored row by row, so (x, y) is at index y * QR_WIDTH + x, which
			// matches the stride passed to setPixels.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			int color;
			// Numbers 1 to 6 each pick a fixed opaque ARGB colour for the dark modules; any other
			// number picks the default.
			switch (num)
			{
			case 1:
				color = 0xFFFF7F00;
				break;
			case 2:
				color = 0xFFFF0000;
				break;
			case 3:
				color = 0xFFFFFF00;
				break;
			case 4:
				color = 0xFF00FF00;
				break;
			case 5:
				color = 0xFF0000FF;
				break;
			case 6:
				color = 0xFF871F78;
				break;
			default:
				color = 0xFF000000;
				break;
			}
			for (int y = 0; y < QR_HEIGHT; y++)
			{
				for (int x = 0; x < QR_WIDTH; x++)
				{
					if (bitMatrix.get(x, y))
					{
						pixels[y * QR_WIDTH + x] = color;
					} else
					{
						// Light modules are always opaque white, whatever colour was chosen.
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			// 生成二维码图片
			bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
		} catch (WriterException e)
		{
			e.printStackTrace();
		}
	}

	private void addHead(Bitmap bitmap)
	{
		if (headbitmap != null)
		{
			drawHead(bitmap, scaleHead(bitmap, headbitmap));
		}
	}

	/**
	 * 将头像缩放到二维码宽度的八分之一
	 */
	private Bitmap scaleHead(Bitmap bitmap, Bitmap tx)
	{
		float w, fw;
		// Integer division happens before the float assignment: 500 / 8 gives 62, and a
		// 124-pixel-wide avatar then gets a scale of 0.5.
		w = bitmap.getWidth() / 8;
		fw = w / tx.getWidth();
		Matrix matrix = new Matrix();
		// One factor is used for both axes, so the aspect ratio is kept and only the width is
		// fixed at about one eighth.
		matrix.postScale(fw, fw);
		return Bitmap.createBitmap(tx, 0, 0, tx.getWidth(),
				tx.getHeight(), matrix, true);
	}

	/**
	 * 将头像画入图片中
	 */
	private void drawHead(Bitmap qr, Bitmap tx)
	{
		int tx_w, tx_h;
		tx_w = tx.getWidth();
		tx_h = tx.getHeight();
		int left, top, right, bottom;
		// Centres the head: a 62-pixel square gives left = top = (500 - 62) / 2 = 219, right =
		// bottom = 281.
		left = (QR_WIDTH - tx_w) / 2;
		top = (QR_WIDTH - tx_h) / 2;
		right = left + tx_w;
		bottom = top + tx_h;
		Rect r1 = new Rect(left, top, right, bottom);
		// The canvas draws straight into the passed bitmap, so the QR image is changed in place.
		Canvas canvas = new Canvas(qr);
		Rect r2 = new Rect(0, 0, tx_w, tx_h);
		canvas.drawBitmap(tx, r2, r1, null);
	}


}
