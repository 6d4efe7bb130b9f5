/*
 * Screen for submitting an advertising application: the user picks an image from the camera or the
 * gallery, picks a start and an end time in a dialog, then submits. onClick sends taps to the time
 * dialog, the image popup or the submit check. onActivityResult stores the chosen image path in
 * picPath_new and shows a scaled-down preview. Submitting validates the inputs, then calls the
 * "getByidAddAE" web service. The handler wsh uploads the image under the returned N_PICID and
 * closes the screen if the upload succeeds. startDate and endDate are set only by the time dialog,
 * so both times must be picked there before submitting.
 */
package com.brasavo.sj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gs.task.CurrencyTask;
import com.gs.task.WebServicesHandler;
import com.gs.task.WebServicesMap;
import com.gs.util.BitmapCache;
import com.gs.util.DateFormateUtil;
import com.gs.util.GetNetWork;
import com.gs.util.ImgUtil;
import com.gs.util.ProgressUtil;
import com.gs.util.SDCardUtil;
import com.brasavo.sj.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/***
 * 广告业提交申请
 *
 */
public class ShenQingGuangGaoYe_Activity extends Activity implements
		View.OnClickListener {
	private List<Map<String, Object>> list_add;
	private List<Map<String, Object>> list_del;
	private TextView tv_kaishishijian;
	private TextView tv_jieshushijian;
	private ImageView iv_imageView;
	private Button add_guanggaoshenqing;
	/**
	 * Replaced by the server's "connList" rows in wsh; the empty list here is only a starting
	 * value.
	 */
	private List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
	private ImageView add_image;
	private String pl_image;//拍照保存目录
	private String fileName;//照片文件名
	private String strImgPath;//照片完整路径
	private File photoPath;
	private String picturePath;
	private PopupWindow popupWindow;
	private View view;
	private Button camera_button;
	private Button album_button;
	private Button cancel_button;
	private Button item;
	private RelativeLayout rel_layout_shenqing;//申请指令最外面的布局
	/**
	 * Static, so it is shared by every instance of this screen; it holds the dialog's current
	 * choice as "year-month-day hour:minute:0" without zero padding.
	 */
	private static String chooseTime = "";
	private String FID;//商家ID
	private String type_number= null;//广告级别
	private String n_picid;//图片返回的ID号
	private Bitmap bm= null;
	private String picPath_new = null;//拍照铭片图片路径
	/**
	 * Set by the image upload in wsh; only a true value closes the screen.
	 */
	Boolean uploaded=false;  //是否上传成功
	Date startDate;
	private Date endDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guanggaoshenqing_activity);

		tv_kaishishijian = (TextView) findViewById(R.id.tv_kaishishijian);
		tv_jieshushijian = (TextView) findViewById(R.id.tv_jieshushijian);
		iv_imageView = (ImageView) findViewById(R.id.iv_imageView);
		add_guanggaoshenqing = (Button) findViewById(R.id.add_guanggaoshenqing);
		rel_layout_shenqing = (RelativeLayout) findViewById(R.id.rel_layout_shenqing);
		add_image = (ImageView) findViewById(R.id.add_image);
		add_image.setOnClickListener(this);
		tv_kaishishijian.setOnClickListener(this);
		tv_jieshushijian.setOnClickListener(this);
		add_guanggaoshenqing.setOnClickListener(this);
		// Both extras are sent as request parameters in GetByIdAddAE; a missing extra is sent as
		// null.
		FID = getIntent().getStringExtra("FID");
		type_number=getIntent().getStringExtra("TYPE_NUMBER");
		System.out.println("=========FID======>>>"+FID);
		System.out.println("=========type======>>>>"+type_number);
		// 设置pop
		view = getLayoutInflater().inflate(R.layout.sex_popup_window, null);
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touching outside the popup can dismiss it on older
		// Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		camera_button = (Button) view.findViewById(R.id.men);
		album_button = (Button) view.findViewById(R.id.women);
		cancel_button = (Button) view.findViewById(R.id.popup_cannel);
		item=(Button) view.findViewById(R.id.item);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		//选择开始时间
		case R.id.tv_kaishishijian:
			//显示时间控件
			ShowShiJian(1);
			break;
		//选择结束时间
		case R.id.tv_jieshushijian:
			//显示时间控件
			ShowShiJian(0);
			break;
		//添加图片
		case R.id.add_image:
			item.setText("获取图片方式");
			camera_button.setText("拍照");
			album_button.setText("从手机相册里选择");
			popupWindow.showAtLocation(rel_layout_shenqing,Gravity.BOTTOM, 0, 0);
			//拍照
			camera_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent cameraintent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					pl_image = Environment.getExternalStorageDirectory().toString() + MapApps.SD_CAMERAIMG_2;
					// A timestamp file name such as 20xx0102030405.jpg is appended directly to
					// pl_image to form strImgPath, which the camera result case later reads.
					fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+ ".jpg";// 指定文件名
					File file = new File(pl_image);
					if (!file.exists()) {
						file.mkdirs();
					}
					strImgPath = pl_image + fileName;
					//以当前时间命名的照片路径
					photoPath = new File(strImgPath);
					// The camera is told to write to photoPath only when storage is present;
					// otherwise no output file is requested.
					if (SDCardUtil.checkSDCardPresent()) {
						cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photoPath));
					}
					// Request code 108 is matched in onActivityResult to take the photo from
					// strImgPath.
					startActivityForResult(cameraintent, 108);
					popupWindow.dismiss();// 使用完pop关闭pop
				}
			});
			//从相册中取出照片
			album_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();// 使用完pop关闭pop
					try {
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						// Request code 109 is matched in onActivityResult, which resolves the
						// returned content Uri to a file path.
						startActivityForResult(intent, 109);
					} catch (Exception e) {
						Toast.makeText(ShenQingGuangGaoYe_Activity.this, "手机系统中未找到相册", Toast.LENGTH_SHORT).show();
					}
				}
			});

			//取消按钮
			cancel_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();// 使用完pop关闭pop
				}
			});
			break;

		//提交广告申请
		case R.id.add_guanggaoshenqing:
			// Checks run in order and the first failure shows its message and stops; Check also
			// rejects the literal text "null". Equal start and end times pass, because only a
			// start later than the end is refused.
			if (!Check(picPath_new)) {
				Toast.makeText(ShenQingGuangGaoYe_Activity.this,"请先选择广告图片再进行申请", 1000).show();
				break;
			}else if(!Check(tv_kaishishijian.getText().toString())){
				Toast.makeText(ShenQingGuangGaoYe_Activity.this,"请先选择开始时间再进行申请", 1000).show();
				break;
			}else if(!Check(tv_jieshushijian.getText().toString())){
				Toast.makeText(ShenQingGuangGaoYe_Activity.this,"请先选择结束时间再进行申请", 1000).show();
				break;
			}else if(startDate.getTime()>endDate.getTime()){
				Toast.makeText(ShenQingGuangGaoYe_Activity.this,"您输入的开始时间大于停止时间", 1000).show();
				break;
			}else{

				GetByIdAddAE();//执行实例提交广告申请
			}
			break;

		default:
			break;
		}
	}


	//判断字符串是否为null或空
	public Boolean Check(String date){
		// Returns false for null, the empty string, or the string "null", and true otherwise.
		if(date==null||date.equals("")||date.equals("null")){
			return false;
		}else{
			return true;
		}

	}
	//提交广告申请
	public void GetByIdAddAE(){
		ProgressUtil.show(ShenQingGuangGaoYe_Activity.this, "加载中，请稍候...");
		WebServicesMap param = new WebServicesMap();
		// Values are added in this order: the constant 118, ad type, merchant ID, start text, end
		// text. The times sent are the displayed strings from DateFormateUtil, not chooseTime.
		param.put("String", "118");
		param.put("String",type_number);//广告申请的类型
		param.put("String",FID);//商家ID
		param.put("String",tv_kaishishijian.getText().toString());//开始时间
		param.put("String",tv_jieshushijian.getText().toString());//结束时间

		// Without a network the progress indicator is hidden and a prompt screen opens instead.
		// With a network the result arrives in wsh under the name "getByidAddAE".
		if(GetNetWork.getDecideNetwork(this)){
			new CurrencyTask( "getByidAddAE", param,wsh, ShenQingGuangGaoYe_Activity.this) {
			}.execute();
		}else{
			ProgressUtil.dismiss();
			Intent intent=new Intent(ShenQingGuangGaoYe_Activity.this,NetworkPromptActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * 显示时间控件
	 *
	 * @param index
	 */
	public void ShowShiJian(final int index) {
		// The dialog starts at the current moment; chooseTime is reset to it, so an earlier choice
		// is not carried over.
		Calendar c = Calendar.getInstance();
		final int year = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);

		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		LinearLayout timeShowLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.timeshow, null);

		final TextView tv_date = (TextView) timeShowLayout.findViewById(R.id.tv_date);
		DatePicker datePicker   = (DatePicker) timeShowLayout.findViewById(R.id.datepicker);
		TimePicker timePicker = (TimePicker) timeShowLayout.findViewById(R.id.timepicker);
		// Calendar months start at 0, so month index 2 becomes 3. A time of 9:05 becomes "9:5:0",
		// giving for example "Y-3-2 9:5:0".
		chooseTime   =year+"-"+(month+1)+"-"+day+" "+hour+":"+minute+":0";
		tv_date.setText(DateFormateUtil.getDateShowStr(chooseTime, 0));
		timePicker.setIs24HourView(true);
		datePicker.init(year,month, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int choose_year, int choose_month, int choose_day) {
				// Only the date part is replaced; the time after the space is kept from the
				// current chooseTime.
				chooseTime = choose_year+"-"+(choose_month+1)+"-"+choose_day+" "+chooseTime.split(" ")[1];
				tv_date.setText(DateFormateUtil.getDateShowStr(chooseTime, 0));
			}
		});
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int choose_hour, int choose_minute) {
				// Only the time part is replaced; the date before the space is kept.
				chooseTime =chooseTime.split(" ")[0]+" "+choose_hour+":"+choose_minute+":0";
				tv_date.setText(DateFormateUtil.getDateShowStr(chooseTime, 0));
			}
		});
		// The labelled "set" button is the only one, so closing the dialog any other way leaves
		// the field and its Date unchanged.
		Dialog dialog = new AlertDialog.Builder(this).setTitle("选择时间")
				.setView(timeShowLayout).setNegativeButton("设  置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.err.println("====chooseTime"+chooseTime);
						// The Date is parsed before the text is shown, so the submit check
						// compares the same moment the user sees.
						zhuanhuanshijian(index,chooseTime);
						if(index==1){
							tv_kaishishijian.setText(DateFormateUtil.getDateShowStr(chooseTime, 0));
						}else{
							tv_jieshushijian.setText(DateFormateUtil.getDateShowStr(chooseTime, 0));
						}
					}
				}).create();
		dialog.show();

	}
	public void zhuanhuanshijian(int type,String time){

		//注意格式需要与上面一致，不然会出现异常
		SimpleDateFormat df= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			if(type==1){
				startDate=df.parse(time);
			}else{
				endDate=df.parse(time);
			}

		}
		catch (ParseException e)
		{
			// On a parse failure the Date field keeps its previous value.
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so picPath_new keeps any earlier image.
		if (resultCode == RESULT_OK) {  //此处的 RESULT_OK 是系统自定义得一个常量
			switch (requestCode) {
			// 读取图片

				// 获取返回的图片地址
				case 109:
					if (data != null) {
							Uri selectedImage = data.getData();
							String[] filePathColumn = { MediaStore.Images.Media.DATA };

						// The MediaStore DATA column of the first row gives the file path of the
						// picked image.
						Cursor cursor = getContentResolver().query(selectedImage,
								filePathColumn, null, null, null);
						cursor.moveToFirst();

						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						picturePath = cursor.getString(columnIndex);
						cursor.close();
						picPath_new=picturePath;
						ImageView_Add(picPath_new);
						System.out.println("====picturePath====" + picturePath);
					}
					break;
				// 获取返回的图片地址
				case 108:
					// The camera result uses strImgPath, which was set when the camera was
					// launched, rather than the returned Intent.
					if (SDCardUtil.checkSDCardPresent()) {
						picPath_new=strImgPath;
						ImageView_Add(picPath_new);
						System.out.println("====picturePath====" + strImgPath);
					} else {
						Toast.makeText(ShenQingGuangGaoYe_Activity.this, "未找到存储卡，无法存储照片！",Toast.LENGTH_SHORT).show();
					}

					break;

				default:
					break;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);


	}
	/**
	 * 把图片添加到列表中并显示
	 * picPath   图片的路径
	 */
	public void ImageView_Add(String picPath_new){
		// bm starts as the cached bitmap. On a miss it is decoded at reduced size and cached. A
		// cached bitmap that has been recycled is decoded again. A decode exception clears the
		// whole cache and asks the user to choose again, leaving bm null.
		bm=BitmapCache.getInstance().getBitmap(picPath_new);
		if (BitmapCache.getInstance().getBitmap(picPath_new) == null) {
			try {
				bm=ImgUtil.getSmallBitmap(picPath_new);
				BitmapCache.getInstance().addCacheBitmap(picPath_new, bm);
			} catch (Exception e) {
				BitmapCache.getInstance().cleanCache();
				Toast.makeText(ShenQingGuangGaoYe_Activity.this, "请重新选取图片", Toast.LENGTH_SHORT).show();
			}
			} else {
				if (BitmapCache.getInstance().getBitmap(picPath_new) instanceof Bitmap&& BitmapCache.getInstance().getBitmap(picPath_new).isRecycled()) {
					bm=ImgUtil.getSmallBitmap(picPath_new);
					BitmapCache.getInstance().addCacheBitmap(picPath_new, bm);
				} else {
					bm=BitmapCache.getInstance().getBitmap(picPath_new);
			}

		}
		// The preview is fixed at 300 by 300 pixels and scaled to fit inside.
		iv_imageView.setLayoutParams(new LinearLayout.LayoutParams(300, 300));
		iv_imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv_imageView.setImageBitmap(bm);
	}
	/**
	 * 提取服务器端传回的结果
	 */
	private WebServicesHandler wsh = new WebServicesHandler(this) {

		@Override
		public void successGetInfos(Context context, Map<String, Object> connMap,String methodName) {

			if("getByidAddAE".equals(methodName)){

				// N_PICID is read from the first row only when the list is not null; otherwise
				// n_picid keeps its earlier value.
				list=(List) connMap.get("connList");
				System.out.println("============list======>>>>>"+String.valueOf(list));
				if(list!=null){
					if(list.get(0).containsKey("N_PICID")){
						n_picid=list.get(0).get("N_PICID").toString();
					}
				}
				if (picPath_new != null) {
					// The image is uploaded with the same constant 118 as the request, taking the
					// bitmap from the cache filled by ImageView_Add.
					uploaded=ImgUtil.uploadFile_ApacheClient(ShenQingGuangGaoYe_Activity.this, 118, "V_PICTURE",  n_picid , "insert", picPath_new, picPath_new, BitmapCache.getInstance().getBitmap(picPath_new));
				}
				if(uploaded){
					finish();
				}
			}
		}

		@Override
		public void noInfos(Context context, String methodName) {
			// Failure callbacks only log; the screen stays open, and nothing here hides the
			// progress indicator.
			Log.e("zz", "+++++++noInfos+++++");
		}

		@Override
		public void netWorkError(Context context, String methodName) {
			Log.e("zz", "+++++++netWorkError+++++");
		}

		@Override
		public void getDataError(Context context, String methodName) {
			Log.e("zz", "+++++++getDataError+++++");
		}
	};

}
