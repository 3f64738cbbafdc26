/*
 * Lets the user publish a lost or stray dog post for a location passed in as a Finddog extra. The
 * location is reverse-geocoded into the address field, and up to three pictures are gathered from
 * the camera or from a new intent; pressing 发布 uploads the pictures and then posts the text.
 * Uploads run one at a time through HttpHelper callbacks: each upload success (tag "2") moves
 * mCurrentItem forward and starts the next upload, and after the last one the post (tag "1") is
 * sent with the names held in UploadList. Network and geocoding results reach the screen only
 * through the Handler h, whose messages close the screen, report failure or hide the progress
 * dialog. pathList, UploadList and mCurrentItem are shared by the picking, upload and retry steps,
 * so their indexes must stay in step.
 */
package com.belvafen.activity.first;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belvafen.eneity.Finddog;
import com.belvafen.image.aibum.PhotoAlbumActivity;
import com.belvafen.image.cache.Utils;
import com.belvafen.net.HttpHelper;
import com.belvafen.test.Constant;
import com.belvafen.test.JSONParser;
import com.pelrira.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PublishFindActivity extends Activity {

	private LinearLayout title;// 标题
	private TextView centerText;// 标题
	private TextView rightText; // 右侧按钮 -- 发布
	private TextView leftText; // 左侧按钮 -- 取消
	private TextView countText; // 字数的显示
	private TextView countTextdAddress; // 字数的显示
	private TextView updatePhotoLable;// 上传走失狗狗照片
	private TextView updateDogAddress;// 狗狗位置
	private TextView updateDogAddressLable;// 狗狗情况描述

	private EditText contextEdi; // 想告诉大家的编辑
	private EditText addressEdi; // 地点的编辑

	private HorizontalScrollView scrollView; // 图片的移动窗口
	private LinearLayout addLinearLayout; // 控制加图片的GONE可见
	private LinearLayout scrollLinear;
	private LinearLayout imageLinear; // 通过窗口显示的图片

	private Button addPicBtn; // 点击发表照片的摁钮

	private HttpHelper hhp; // 连接后台

	private SharedPreferences mSharedPreferences;// 平台存储
	private SharedPreferences.Editor editor;

	private String photoName; // 照片的名字
	/**
	 * Set to pathList.size() each time a thumbnail finishes loading; it caps the album pick at 3 -
	 * PicCount and hides the add button once it reaches 3.
	 */
	private int PicCount = 0; // 标识图片

	/**
	 * Local file paths in the order they were added; index i here matches index i in UploadList
	 * and the value of mCurrentItem while that picture uploads.
	 */
	private List<String> pathList = new ArrayList<String>();// 返回上传图片列表
	/**
	 * Server names of the pictures, one per pathList index, in the form width + "h" + height + "h"
	 * + timestamp.png, sent together with the post.
	 */
	private List<String> UploadList = new ArrayList<String>();// 上传图片列表

	AlertDialog dlg; // 照片的选择
	private Finddog findDog; // 传入的走失的狗狗的信息
	private InputMethodManager imm;// 键盘管理

	/**
	 * Written by the geocoding callback and read by message 1, which copies it into addressEdi.
	 */
	private String addressString = "";// 保存地址
	private String FindDogID = "";// 狗狗的寻访ID

	private GeocodeSearch geocoderSearch;// 根据经纬度转换成地址
	private RegeocodeQuery query;
	/**
	 * Moves forward only on an upload success, so after a failed upload it still points at the
	 * picture that must be sent again.
	 */
	private int mCurrentItem = 0;// 本次上传的照片的编号
	private DisplayImageOptions options; // 展示过程的配置
	/**
	 * Square thumbnail target of 3/7 of the screen width, e.g. 462 by 462 on a screen 1080 pixels
	 * wide.
	 */
	private ImageSize mImageSize; // 获取图片的模板

	/**
	 * Message codes: 1 shows the geocoded address, 2 closes after a successful post, 3 reports
	 * failure, readies a retry and then sends 4, 4 hides the progress dialog, and 5 clears the
	 * saved marker state and closes.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				addressEdi.setText(addressString);
				break;
			case 2:
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
				break;
			case 3:
				// After a failed post every picture is up; publishing again sends the last one and
				// posts again.
				if (mCurrentItem >= pathList.size()) {
					mCurrentItem = pathList.size() - 1;
				}
				Toast.makeText(PublishFindActivity.this, "发布失败", Toast.LENGTH_LONG).show();
				h.sendEmptyMessage(4);
				break;
			case 4:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 5:
				editor.putInt("currentMarker", -2);
				editor.putString("pointID", "");
				editor.commit();
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
				break;
			}
		}
	};
	private AlertDialog progressDialog = null;// 进度框
	private AlertDialog quitDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_find);
		// initView must run first because initData and initEvent use its views, and initEvent
		// registers a listener on hhp, which initData creates.
		initView();
		initData();
		initEvent();
		if (savedInstanceState != null) {
			photoName = savedInstanceState.getString("photoName");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept for the camera's result, which may come to a screen made anew.
		outState.putString("photoName", photoName);
	}

	public void initView() {
		title = (LinearLayout) findViewById(R.id.title);
		title.setBackgroundResource(R.drawable.bg_seventy_per);
		centerText = (TextView) findViewById(R.id.centerText);// 标题
		rightText = (TextView) findViewById(R.id.rightText); // 右侧按钮
		leftText = (TextView) findViewById(R.id.leftText); // 左侧按钮
		countText = (TextView) findViewById(R.id.countText); // 字数的显示
		contextEdi = (EditText) findViewById(R.id.contextEdi); // 告诉大家
		addressEdi = (EditText) findViewById(R.id.addressEdi); // 地点
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollView); // 图片移动窗口
		addLinearLayout = (LinearLayout) findViewById(R.id.addLinearLayout); // 控制是否显示
		scrollLinear = (LinearLayout) findViewById(R.id.scrollLinear);
		imageLinear = (LinearLayout) findViewById(R.id.imageLinear); // 容器的容器
		addPicBtn = (Button) findViewById(R.id.addPicBtn); // 触发加载图片
		updatePhotoLable = (TextView) findViewById(R.id.updatePhotoLable);// 上传走失狗狗照片
		updateDogAddress = (TextView) findViewById(R.id.updateDogAddress);// 狗狗位置
		updateDogAddressLable = (TextView) findViewById(R.id.updateDogAddressLable);// 狗狗情况描述
		countTextdAddress = (TextView) findViewById(R.id.countTextdAddress);// 地点字数的显示
	}

	private void initData() {
		// This screen writes pointID here after a successful post and resets pointID and
		// currentMarker when the user quits.
		mSharedPreferences = getSharedPreferences("pelrira", MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		hhp = new HttpHelper(this);// 链接后台
		findDog = (Finddog) getIntent().getSerializableExtra("findDog");// 取得走失狗狗信息
		rightText.setText("发布");// 设置按钮为 -- 发布
		rightText.setVisibility(View.VISIBLE);// 设置右侧可见
		centerText.setVisibility(View.INVISIBLE);// 标题的隐藏
		leftText.setVisibility(View.VISIBLE);// 显示出左侧的取消
		leftText.setText("取消");

		// While there are no pictures the add-picture area is as wide as the screen; after a
		// picture is added it shrinks to wrap its content.
		setAddLinearLayout(Constant.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);// 修改加入图片的摁钮的宽高
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// 显示的设置
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mImageSize = new ImageSize(Constant.getScreenWidth() * 3 / 7, Constant.getScreenWidth() * 3 / 7);

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener((new OnGeocodeSearchListener() {

			@Override
			public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

			}

			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				// Only a success code with a non-null formatted address fills the field; any other
				// result leaves addressEdi unchanged.
				if (rCode == AMapException.CODE_AMAP_SUCCESS) { // 解析成功
					if (result != null && result.getRegeocodeAddress() != null // 判断地址是否空
							&& result.getRegeocodeAddress().getFormatAddress() != null) {

						addressString = result.getRegeocodeAddress().getFormatAddress();
						h.sendEmptyMessage(1);
					}
				}
			}
		}));
		if (findDog != null) {
			// 获取地址
			LatLonPoint latLonPoint = new LatLonPoint(Double.parseDouble(findDog.getLatitude()),
					Double.parseDouble(findDog.getLongitude()));
			// 200 is the search radius in meters around the point, and "autonavi" names the
			// coordinate system of the point.
			query = new RegeocodeQuery(latLonPoint, 200, "autonavi");// 设置异步逆地理编码请求
			geocoderSearch.getFromLocationAsyn(query);

			// Type "0" gets the lost-dog labels and type "1" the stray labels; any other value
			// keeps the labels from the layout.
			if ("0".equals(findDog.getType())) {
				updatePhotoLable.setText("上传走失狗狗照片");
				updateDogAddress.setText("狗狗失联位置");
				updateDogAddressLable.setText("狗狗失联情况描述");
			} else if ("1".equals(findDog.getType())) {
				updatePhotoLable.setText("流浪萌宠照片");
				updateDogAddress.setText("发现流浪萌宠位置");
				updateDogAddressLable.setText("流浪萌宠情况描述");
			}
		}
	}

	private void initEvent() {
		leftText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startQuitDialog();
			}
		});

		rightText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				imm.hideSoftInputFromWindow(addressEdi.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(contextEdi.getWindowToken(), 0);

				// With no pictures 0 > 0 fails and the empty-picture toast shows; after a failed
				// upload the same check lets the retry resume at the failed index.
				if (pathList.size() > mCurrentItem) {
					// 如果是走失狗狗         发布文字 不能为空
					if("0".equals(findDog.getType()) && (contextEdi.getText().toString() == null || contextEdi.getText().toString().trim().equals("") )){
						Toast.makeText(PublishFindActivity.this, "请写点什么吧", Toast.LENGTH_SHORT).show();
					}else{
						// 开始上传图片
						uploadPicture(mCurrentItem);
						// The progress dialog can't be cancelled, so the screen stays blocked
						// until message 4 hides it.
						startProgressDialog();
					}
				} else {
					Toast.makeText(PublishFindActivity.this, "图片不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});

		hhp.setOnNetListener(new HttpHelper.onNetListener() {

			@Override
			public void onSuccess(String s, String result) {
				if ("1".equals(s)) {
					try {
						// The response is turned back into ISO-8859-1 bytes and those bytes are
						// decoded as UTF-8, so that text read one byte per character becomes the
						// UTF-8 text it encodes before the check for 成功.
						String resultString = new String(result.getBytes("8859_1"), "UTF-8");
						if (resultString.contains("成功")) {
							FindDogID = JSONParser.getFindDogID(resultString);
							// An ID that is null or one character long is not treated as success,
							// so pointID is not saved and the failure is shown as for any other.
							if (FindDogID != null && FindDogID.length() > 1) {
								editor.putString("pointID", FindDogID);
								editor.commit();
								h.sendEmptyMessage(4);
								h.sendEmptyMessage(2);
								return;
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Reached when the response lacks 成功, when its ID is rejected, or when the
					// re-decode throws; message 3 then readies a retry.
					h.sendEmptyMessage(3);
				}
				if ("2".equals(s)) {
					mCurrentItem++;
					// With three pictures, the third upload success makes mCurrentItem 3, so 3 <=
					// 3 holds and the post is sent; before that the next picture is uploaded.
					if (pathList.size() <= mCurrentItem) {
						// The names are copied in pathList order, so the post lists the pictures
						// in the order they were added.
						String[] strs = new String[UploadList.size()];
						for (int i = 0; i < UploadList.size(); i++) {
							strs[i] = UploadList.get(i);
						}
						// 图片全部上传完毕，发布寻狗信息
						hhp.postLostDog("1", Constant.getUser().getLinkiid(), findDog.getLongitude(),
								findDog.getLatitude(), contextEdi.getText().toString(), addressEdi.getText()
										.toString(), findDog.getCitycode(), findDog.getType(), strs);
					} else {
						uploadPicture(mCurrentItem);
					}
				}
			}

			@Override
			public void onNetFailure(String s, String result) {
				// A failed upload and a failed post both end in message 3; for an upload
				// mCurrentItem is left on the failed picture.
				if ("1".equals(s) || "2".equals(s)) {
					h.sendEmptyMessage(3);
				}
			}

			@Override
			public void onError(String s, String result) {
				if ("1".equals(s) || "2".equals(s)) {
					h.sendEmptyMessage(3);
				}
			}
		});

		addPicBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showPicDialog();
			}
		});

		addressEdi.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Counts down from 40; for example 12 characters in the address shows 还可以输入28字.
				countTextdAddress.setText("还可以输入" + (40 - addressEdi.getText().length()) + "字");
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		contextEdi.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Counts down from 500 in the same way as the address counter.
				countText.setText("还可以输入" + (500 - contextEdi.getText().length()) + "字");
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	/**
	 * Decodes the picture at a chosen sampling value only to measure it, records its server name
	 * in UploadList and starts the upload; an index past the end of pathList does nothing.
	 */
	private void uploadPicture(int countUpload) {
		if (countUpload < pathList.size()) {
			int bts = 1;
			File f = new File(pathList.get(countUpload));
			// A missing file keeps bts at 1.
			if (f.exists()) {
				// 按文件大小选择采样率
				if (f.length() < 1024 * 140) { // 140K
					bts = 1;
				} else if (f.length() < 1024 * 200) { // 200K
					bts = 2;
				} else if (f.length() < 1024 * 640) { // 640K
					bts = 4;
				} else if (f.length() < 1024 * 1200) { // 1.2M
					bts = 6;
				} else if (f.length() < 1024 * 2560) { // 2.5M
					bts = 8;
				} else {
					bts = 8;
				}
			}

			Bitmap bm = BitmapFactory.decodeFile(pathList.get(countUpload), Utils.getBitmapOption(bts));
			int w = bm.getWidth();
			int h = bm.getHeight();

			// While the decoded width is under three quarters of the screen width (810 on a
			// 1080-pixel screen), the value is halved and the file decoded again; integer halving
			// steps 8 to 4, 2 and 1, and 6 to 3 and 1.
			while (w < Constant.getScreenWidth() * 3 / 4 && bts >= 2) {
				bts = bts / 2;
				bm = BitmapFactory.decodeFile(pathList.get(countUpload), Utils.getBitmapOption(bts));
				w = bm.getWidth();
				h = bm.getHeight();
			}
			// The bitmap was only needed for its size; the upload call gets the file path and bts
			// instead.
			bm.recycle();

			// The name comes from the current time with a 12-hour hour field.
			String name = DateFormat.format("yyyyMMdd_hhmmss", new Date()) + ".png";
			// The first upload of an index grows the list by a placeholder so set() can write that
			// index; a retry overwrites the existing entry.
			if (UploadList.size() <= countUpload) {
				UploadList.add("");
			}
			if (w != 0 && h != 0) {
				// For example a 640 by 480 result stores "640h480h" followed by the timestamp
				// name; a zero size stores the bare name.
				UploadList.set(countUpload, w + "h" + h + "h" + name);
			} else {
				UploadList.set(countUpload, name);
			}
			mCurrentItem = countUpload;
			// Tag "2" sends the reply to the picture branch of onSuccess.
			hhp.upload("2", pathList.get(countUpload), 1, bts, UploadList.get(countUpload));
		}
	}

	private void showPicDialog() {
		if (dlg == null) {
			dlg = new AlertDialog.Builder(this).create();
		}
		dlg.setCancelable(true);

		// Window content is set after show() because the AlertDialog installs its own layout when
		// first shown, which would replace content set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.menu_animstyle);
		window.setContentView(R.layout.dialog_story_picture);
		window.setBackgroundDrawableResource(R.color.no_color);
		window.setGravity(Gravity.BOTTOM);

		TextView photoTex = (TextView) window.findViewById(R.id.dialog_photo);

		TextView tukuTex = (TextView) window.findViewById(R.id.dialog_tuku);

		TextView cancelTex = (TextView) window.findViewById(R.id.dialog_cancel);

		TextView viedoTExt = (TextView) window.findViewById(R.id.dialog_video);
		viedoTExt.setVisibility(View.GONE);

		photoTex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (PicCount >= 9) {
					Toast.makeText(PublishFindActivity.this, "照片数量不能超过3张", Toast.LENGTH_SHORT).show();
				} else {
					// An empty file is made under KiKiCamera on external storage and its Uri
					// passed as EXTRA_OUTPUT, so the camera writes the photo there; photoName
					// keeps the path for onActivityResult.
					File destDir = new File(Environment.getExternalStorageDirectory() + "/KiKiCamera/");
					if (!destDir.exists()) {
						destDir.mkdirs();
					}

					String name = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))
							+ ".jpg";
					photoName = Environment.getExternalStorageDirectory() + "/KiKiCamera/" + name;
					File mPhotoFile = new File(photoName);
					if (!mPhotoFile.exists()) {
						try {
							mPhotoFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
					startActivityForResult(intent, 200);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});

		tukuTex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				Intent i = new Intent(PublishFindActivity.this, PhotoAlbumActivity.class);
				// The album is limited to the free slots: with one picture already added, max is
				// 2.
				i.putExtra("max", 3 - PicCount);
				i.putExtra("source", 1);
				startActivityForResult(i, 300);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		cancelTex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request 200 is handled here; a cancelled capture adds nothing.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 200) {
				setAlbumImg(photoName);
				setAddLinearLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent with a comma-separated "list" extra adds those paths in the same way as a
		// camera photo; an intent with no extras does nothing.
		Bundle bunde = intent.getExtras();
		if (bunde != null) {
			String s = bunde.getString("list");
			setAlbumImg(s);
			setAddLinearLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	private void setAlbumImg(String s) {
		if (s == null || s.equals("")) {
			return;
		} else {
			String[] Imagearray = s.split(",");
			for (int i = 0; i < Imagearray.length; i++) {
				// Paths go into pathList at once, while each thumbnail is added only when its load
				// completes.
				pathList.add(Imagearray[i]);// PathList

				File f = new File(Imagearray[i]);
				ImageLoader.getInstance().loadImage("file://" + f.getAbsolutePath(), mImageSize,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								// A failed decode adds no thumbnail, but the path stays in
								// pathList and will still be uploaded.
								if (loadedImage != null) {
									addImageView(loadedImage, Gravity.CENTER_VERTICAL);
								}
								// This counts every path added so far, including those whose
								// thumbnails are still loading.
								PicCount = pathList.size();
								// 照片选择器的显示与隐藏
								if (PicCount >= 3) {
									addLinearLayout.setVisibility(View.GONE);
								}
								// 滚动条滚动到右边
								h.post(new Runnable() {
									@Override
									public void run() {
										scrollView.fullScroll(ScrollView.FOCUS_RIGHT);
									}
								});
							}
						});

			}
		}
	}

	/**
	 * Adds one square thumbnail to the strip; x is the gravity used for its layout.
	 */
	public void addImageView(Bitmap bitmap, int x) {
		ImageView im = new ImageView(this);
		im.setImageBitmap(bitmap);
		im.setScaleType(ScaleType.CENTER_CROP);
		imageLinear.addView(im);
		LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Same 3/7 screen-width square as mImageSize, with 10-pixel margins on each side.
		imagebtn_params.height = Constant.getScreenWidth() * 3 / 7;
		imagebtn_params.width = Constant.getScreenWidth() * 3 / 7;
		imagebtn_params.setMargins(10, 10, 10, 10);
		imagebtn_params.gravity = x;
		im.setLayoutParams(imagebtn_params);
		im.invalidate();
		imageLinear.invalidate();
		scrollView.invalidate();

		// 滚动条滚动到右边
		h.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_RIGHT);
			}
		});
	}

	public void setAddLinearLayout(int width, int height) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.height = height;
		params.width = width;
		// The add area is centred with 30-pixel margins above and below.
		params.setMargins(0, 30, 0, 30);
		params.gravity = Gravity.CENTER;
		addLinearLayout.setLayoutParams(params);
	}

	@Override
	public void onBackPressed() {
		// The back key asks the same question as 取消 instead of closing at once.
		startQuitDialog();

	}

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new AlertDialog.Builder(this).create();
		}
		progressDialog.setCancelable(false);
		progressDialog.show();
		progressDialog.getWindow().setContentView(R.layout.dialog_progress);
	}

	/**
	 * Reuses one dialog object and rebuilds its content each time it is shown.
	 */
	private void startQuitDialog() {
		if (quitDialog == null) {
			quitDialog = new AlertDialog.Builder(this).create();
		}
		quitDialog.setCancelable(false);
		quitDialog.show();
		Window window = quitDialog.getWindow();
		window.setContentView(R.layout.dialog_first_selector);
		LinearLayout dialogLinear = (LinearLayout) window.findViewById(R.id.dialogLinear);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dialogLinear.getLayoutParams();
		int w = Constant.getScreenWidth();
		// The box is sized from the screen width, e.g. 810 by 405 on a 1080-pixel screen.
		lp.width = w * 3 / 4;
		lp.height = w * 3 / 8;
		dialogLinear.setLayoutParams(lp);

		TextView dialog_context = (TextView) window.findViewById(R.id.dialog_context);
		dialog_context.setText("返回后将不保存您所编辑的丢狗信息，是否确认返回");

		TextView dialog_yes = (TextView) window.findViewById(R.id.dialog_yes);
		TextView dialog_no = (TextView) window.findViewById(R.id.dialog_no);

		dialog_yes.setText("确认");
		dialog_no.setText("取消");
		dialog_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				quitDialog.dismiss();
				// Message 5 clears pointID and currentMarker before closing, whereas the success
				// path keeps the new pointID.
				h.sendEmptyMessage(5);
			}

		});
		dialog_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				quitDialog.dismiss();
			}
		});
	}
}
