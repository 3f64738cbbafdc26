/*
 * Runs a compose screen for a story made of a title, a body text and either up to nine pictures or
 * one video, and hands the result to Constant when the user publishes. mediaType starts as "2"
 * (text only) and becomes "0" when a picture is attached or "1" when a video is attached. The
 * add-media menu reads it to keep pictures and video apart. Pictures arrive from the launch
 * intent, from the camera result, or as a comma-separated list through onNewIntent, and each goes
 * through setAlbumImg and then addImageView, which records its path.
 */
package com.belvafen.activity.story;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvafen.image.aibum.PhotoAlbumActivity;
import com.belvafen.image.cache.Utils;
import com.belvafen.net.HttpHelper;
import com.belvafen.test.Constant;
import com.pelrira.R;
import com.pelrira.SlidingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

// 发故事
public class PublishStoryActivity extends Activity {

	private TextView centerText;
	private TextView rightText,countText;
	private LinearLayout title;
	private ImageView leftImg;
	private EditText contextEdi;
	private EditText titleEdi;
	private HorizontalScrollView scrollView;
	private LinearLayout addLinearLayout;
	private LinearLayout scrollLinear;
	private LinearLayout imageLinear;// 布局总控件

	/**
	 * Never read or written by the code here; attached paths go to pathList instead.
	 */
	private ArrayList<String> picList = new ArrayList<String>();

	/**
	 * Copied from pathList.size() in setAlbumImg, so it counts attached pictures, whether or not
	 * they have finished loading; the menu stops offering pictures once it reaches 9.
	 */
	private int PicCount = 0;
	private String mediaType = "2";// 媒体文件类型 0图片 1视频 2文字
	/**
	 * pathList and nameList grow together, one entry per attached picture or video, and each name
	 * is an empty string; both are handed to Constant on publish.
	 */
	private List<String> pathList = new ArrayList<String>();
	private List<String> nameList = new ArrayList<String>();

	private InputMethodManager imm;

	/**
	 * Counted in weighted units: a CJK character costs 2 and any other character costs 1, so 40
	 * allows 20 Chinese characters or 40 Latin ones.
	 */
	private int titleMax = 40;// 标题允许输入的最大总长度
	/**
	 * Absolute path of the file the camera writes into; it is set before the capture starts and
	 * read again when result 200 comes back.
	 */
	private String photoName;// 拍照

	private ImageSize mImageSize;
	private DisplayImageOptions options;// 图片显示

	private HttpHelper hhp;
	/**
	 * Display width in pixels, read in initView; thumbnails are sized to 3/7 of it.
	 */
	int width;
	private String imgPath = null;

	/**
	 * Message 1 comes from the network listener in initdata and closes the screen with RESULT_OK.
	 */
	Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story_publish);

		// initTitle and initView must run before initdata, because initdata adds listeners to the
		// views they look up and may add images into their layouts.
		initTitle();
		initView();
		initdata();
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
		countText=(TextView) findViewById(R.id.countText);
		contextEdi = (EditText) findViewById(R.id.contextEdi);
		titleEdi = (EditText) findViewById(R.id.titleEdi);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		addLinearLayout = (LinearLayout) findViewById(R.id.addLinearLayout);
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		scrollLinear = (LinearLayout) findViewById(R.id.scrollLinear);
		imageLinear = (LinearLayout) findViewById(R.id.imageLinear);
		// With nothing attached, the add button spans the full screen width; it goes back to
		// wrap-content once media is added, so it sits beside the thumbnails.
		setAddLinearLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	/**
	 * 判断此String字符串中所包含utf-8的字符数（即，中文数）
	 * 
	 * @param s
	 */
	public int getHanziCount(String s) {
		// Counts the chars of s that are in the range U+4E00 to U+9FA5, each tested alone by the
		// regex; for "你好ab" it returns 2. Publishing a text-only story needs at least 15 of them.
		int count = 0;
		String Reg = "^[\u4e00-\u9fa5]{1}$";
		for (int i = 0; i < s.length(); i++) {
			String b = Character.toString(s.charAt(i));
			if (b.matches(Reg))
				count++;
		}
		return count;
	}

	public void initdata() {
		// 图片显示缓存
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();

		// Target decode size for pictures, a square of 3/7 of the screen width; with a width of
		// 1080 that is 3240 / 7 = 462 pixels, because the multiply happens before the integer
		// divide.
		mImageSize = new ImageSize(Constant.getScreenWidth() * 3 / 7,
				Constant.getScreenWidth() * 3 / 7);

		hhp = new HttpHelper(this);
		hhp.setOnNetListener(new HttpHelper.onNetListener() {

			@Override
			public void onSuccess(String code, String json) {
				// Only request code "5" is handled, and any JSON that contains the character "0"
				// counts as success.
				if (code.equals("5") && json != null) {
					if (json.contains("0")) {
						h.sendEmptyMessage(1);
					}

				}
			}

			@Override
			public void onNetFailure(String code, String error) {
				if (code.equals("5")) {
					Toast.makeText(PublishStoryActivity.this, error, Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onError(String code, String error) {
				if (code.equals("5")) {

				}

			}
		});
	
		
		contextEdi.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows 1000 minus the current body length, so 20 typed characters show 980.
				countText.setText("还可以输入"+(1000 - contextEdi.getText().length())+"字");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		titleEdi.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Walks the trimmed title, adding the weighted cost of each char, and stops at the
			// first char that pushes the total past titleMax. That char and everything after it is
			// then deleted.
			public void afterTextChanged(Editable s) {

				if (!TextUtils.isEmpty(titleEdi.getText())) {
					int varlength = 0;
					String etstring = titleEdi.getText().toString().trim();
					char[] ch = etstring.toCharArray();
					int size = 0;
					for (int i = 0; i < ch.length; i++) {
						size++;
						// Example: "abc" followed by 19 Chinese characters costs 3 + 2*19 = 41.
						// The 22nd char crosses 40, so size is 22 and the delete starts at index
						// 21, leaving "abc" plus 18 Chinese characters, which cost 39.
						if (ch[i] >= 0x4E00 && ch[i] <= 0x9fbb)// 是中文
							varlength = varlength + 2;
						else
							// 不是中文
							varlength++;
						if (varlength > titleMax) {
							break;
						}
					}

					if (varlength > titleMax) {
						s.delete(size - 1, etstring.length());
					}
				}
			}
		});

		Intent intent = getIntent();
		imgPath = intent.getStringExtra("img");
		String storyContext = intent.getStringExtra("storyContext");
		// Text and image extras are only used when longer than one character, so a one-character
		// value is ignored.
		if (storyContext != null&&storyContext.length()>1) {
			contextEdi.setText(storyContext);
		}
		// When true, each path from the "img" extra is loaded as a URL as it stands; otherwise it
		// is treated as a local file.
		boolean isNetPicture = intent.getBooleanExtra("isNetPicture", false);

		if (imgPath != null&&imgPath.length()>1) {
			String[] Imagearray = imgPath.split(",");
			for (int i = 0; i < Imagearray.length; i++) {
				setAlbumImg(Imagearray[i], isNetPicture);
				setAddLinearLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}

	}

	/**
	 * 添加切换页面按钮的宽高
	 * 
	 * @param width
	 * @param height
	 */
	public void setAddLinearLayout(int width, int height) {
		// Gives the add button the requested size, 30 pixels of top and bottom margin and centred
		// gravity; the other layout helpers below follow the same pattern.
		LayoutParams params = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.height = height;
		params.width = width;
		params.setMargins(0, 30, 0, 30);
		params.gravity = Gravity.CENTER;
		addLinearLayout.setLayoutParams(params);
	}

	/**
	 * 设置内容总布局的宽高
	 * 
	 * @param width
	 * @param height
	 */
	public void setImgLinearLayout(int width, int height) {
		LayoutParams params = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.height = height;
		params.width = width;
		params.setMargins(0, 30, 0, 30);
		params.gravity = Gravity.CENTER;
		imageLinear.setLayoutParams(params);
	}

	/**
	 * 设置内容总布局为屏幕宽度
	 */
	public void setOutLinearLayout() {
		LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.width = Constant.getScreenWidth();
		params.setMargins(0, 30, 0, 30);
		params.gravity = Gravity.CENTER;
		imageLinear.setLayoutParams(params);
	}

	/**
	 * 设置图片的属性
	 * 
	 * @param bitmap
	 * @param x
	 * @param path
	 */
	public ImageView addImageView(Bitmap bitmap, int x, String path) {
		final ImageView im = new ImageView(this);
		if (null != bitmap) {
			im.setImageBitmap(bitmap);// 设置图片
		}
		if (null != path) {

			pathList.add(path.replace("file://", "").trim());
			nameList.add("");
		}
		im.setScaleType(ScaleType.CENTER_CROP);
		imageLinear.addView(im);
		LayoutParams imagebtn_params = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every thumbnail is a square of width * 3 / 7 with a 10-pixel margin, and x sets its
		// gravity inside imageLinear.
		imagebtn_params.height = width * 3 / 7;
		imagebtn_params.width = width * 3 / 7;
		imagebtn_params.setMargins(10, 10, 10, 10);
		imagebtn_params.gravity = x;
		im.setLayoutParams(imagebtn_params);
		im.invalidate();
		imageLinear.invalidate();
		scrollView.invalidate();
		// Posted instead of called directly so the scroll runs on a later pass of the message
		// loop, after the new view has been measured, and therefore reaches the newest thumbnail.
		h.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_RIGHT);
			}
		});
		return im;
	}

	/**
	 * 初始化title
	 */
	public void initTitle() {
		title = (LinearLayout) findViewById(R.id.title);
		title.setBackgroundResource(R.drawable.bg_seventy_per);
		centerText = (TextView) findViewById(R.id.centerText);
		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText("发布");
		rightText.setVisibility(View.VISIBLE);
		centerText.setVisibility(View.INVISIBLE);
		leftImg = (ImageView) findViewById(R.id.leftImg);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
		leftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
			}
		});

		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Text-only stories need 15 chars in the CJK range, while picture and video
				// stories need at least one char of any kind; "hello世界" is rejected as a text-only
				// story because it counts only 2.
				if ("2".equals(mediaType)) {
					if (getHanziCount(contextEdi.getText().toString()) < 15) {
						Toast.makeText(PublishStoryActivity.this,
								"纯文字故事最少15个中文字符", Toast.LENGTH_SHORT).show();
						return;
					}
				} else {// 图片或视频故事，最少1个字
					if (contextEdi.getText().length() < 1) {
						Toast.makeText(PublishStoryActivity.this, "图片或视频故事最少一个字",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				imm.hideSoftInputFromWindow(titleEdi.getWindowToken(), 0); // 强制隐藏键盘
				imm.hideSoftInputFromWindow(contextEdi.getWindowToken(), 0); // 强制隐藏键盘

				// The story is passed on through Constant's static setters rather than through
				// intent extras.
				Constant.setMediaType(mediaType);
				Constant.setMtitle(titleEdi.getText().toString());
				Constant.setMcontext(contextEdi.getText().toString());
				Constant.setPathList(pathList);
				Constant.setFileNameList(nameList);
				Constant.setPublish(true);
				// SlidingActivity is opened on tab 1 with CLEAR_TOP only when this screen was
				// started with image paths; in every case this screen then closes without setting
				// a result.
				if(imgPath!=null&&imgPath.length()>1){
				Intent intent = new Intent(PublishStoryActivity.this,
						SlidingActivity.class);
				intent.putExtra("tab", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);}
				finish();
				overridePendingTransition(0, R.anim.close_right_out);

			}
		});

	}

	/**
	 * 弹出添加图片或视频的菜单
	 * 
	 * @param v
	 */
	public void addContext(View v) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCancelable(true);
		dlg.show();

		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.menu_animstyle);
		window.setContentView(R.layout.dialog_story_picture);
		window.setBackgroundDrawableResource(R.color.no_color);
		window.setGravity(Gravity.BOTTOM);
		TextView photoTex = (TextView) window.findViewById(R.id.dialog_photo);
		TextView tukuTex = (TextView) window.findViewById(R.id.dialog_tuku);
		TextView cancelTex = (TextView) window.findViewById(R.id.dialog_cancel);
		TextView videoTex = (TextView) window.findViewById(R.id.dialog_video);
		videoTex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();

				// Video is allowed only while the story is still text only ("2"); a second video
				// or a video after pictures is refused.
				if (mediaType.equals("1")) {
					Toast.makeText(PublishStoryActivity.this, "只能添加一个视频", Toast.LENGTH_SHORT)
							.show();
				} else if (mediaType.equals("0")) {
					Toast.makeText(PublishStoryActivity.this, "已添加图片，不能再添加视频",
							Toast.LENGTH_SHORT).show();
				} else {
					startActivityForResult(new Intent(
							PublishStoryActivity.this, RecordActivity.class),
							100);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);// 切换动画
				}
			}
		});

		photoTex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				dlg.dismiss();
				if (mediaType.equals("1")) {
					Toast.makeText(PublishStoryActivity.this, "已选择视频，不能再添加图片",
							Toast.LENGTH_SHORT).show();
				} else if (PicCount >= 9) {
					Toast.makeText(PublishStoryActivity.this, "照片数量不能超过9张", Toast.LENGTH_SHORT)
							.show();
				} else {
					// 调用系统的相机
					File destDir = new File(Environment
							.getExternalStorageDirectory() + "/KiKiCamera/");
					if (!destDir.exists()) {
						destDir.mkdirs();
					}
					// Names the file from the current time to the second in the Chinese locale,
					// for example 20240101_093000.jpg, inside the camera folder on external
					// storage. Two shots in the same second would get the same name.
					String name = DateFormat.format("yyyyMMdd_HHmmss",
							Calendar.getInstance(Locale.CHINA))
							+ ".jpg";
					photoName = Environment.getExternalStorageDirectory()
							+ "/KiKiCamera/" + name;
					File mPhotoFile = new File(photoName);
					if (!mPhotoFile.exists()) {
						try {
							// The empty file is created first so that EXTRA_OUTPUT points at an
							// existing file; a failure is only printed, and the capture still
							// starts.
							mPhotoFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mPhotoFile));
					startActivityForResult(intent, 200);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);// 切换动画
				}
			}
		});

		tukuTex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				dlg.dismiss();
				if (mediaType.equals("1")) {
					Toast.makeText(PublishStoryActivity.this, "已选择视频，不能再添加图片",
							Toast.LENGTH_SHORT).show();
				} else if (PicCount >= 9) {
					Toast.makeText(PublishStoryActivity.this, "照片数量不能超过9张", Toast.LENGTH_SHORT)
							.show();
				} else {
					// 打开相册
					Intent i = new Intent(PublishStoryActivity.this,
							PhotoAlbumActivity.class);
					// Tells the album how many pictures may still be chosen; with 4 attached it
					// allows 5.
					i.putExtra("max", 9 - PicCount);
					startActivityForResult(i, 300);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);// 切换动画
				}
			}
		});
		cancelTex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the camera request, code 200, is handled here; other results, including the album's
		// request code 300, fall through.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 200) {
				// Relies on photoName, which onCreate restores from the saved state if the screen
				// was made anew while the camera ran.
				setAlbumImg(photoName, false);
				setAddLinearLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bunde = intent.getExtras();// 取得数据
		if (bunde != null) {
			// Flag "1" carries a comma-separated list of local picture paths under "list", and
			// flag "2" carries one video path under "path".
			String flag = bunde.getString("flag");
			if (flag != null && !flag.equals("")) {
				if (flag.equals("1")) {// 都是返回的图片文件路径
					String s = bunde.getString("list");
					if (s != null && !s.equals("")) {
						String[] Imagearray = s.split(",");
						for (int i = 0; i < Imagearray.length; i++) {
							setAlbumImg(Imagearray[i], false);
						}
					}
				}
				if (flag.equals("2")) {// 视频
					String videoPath = bunde.getString("path");
					// The video path is added directly, since the thumbnail below is added with a
					// null path and so records nothing.
					pathList.add(videoPath);
					nameList.add("");
					mediaType = "1";
					// The thumbnail is built at the same 3/7-width square as the pictures.
					Bitmap bitmap = Utils.getVideoThumbnail(videoPath, width * 3 / 7,
							width * 3 / 7,
							MediaStore.Video.Thumbnails.MINI_KIND);
					setImgLinearLayout(Constant.getScreenWidth(),
							LinearLayout.LayoutParams.WRAP_CONTENT);

					addImageView(bitmap, Gravity.CENTER_HORIZONTAL, null);
					// This overrides the parameters set just above: imageLinear is set to the full
					// screen width with centred gravity, so the single thumbnail is centred, and
					// the add button is hidden for good.
					setOutLinearLayout();
					addLinearLayout.setVisibility(View.GONE);
				} else {
					// Any flag other than "2", including "1", shrinks the add button back to
					// wrap-content so it sits after the thumbnails.
					setAddLinearLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
				}

			}

		}
	}

	/**
	 * 添加图片
	 * 
	 * @param s
	 */
	private void setAlbumImg(String s, boolean isNetPicture) {
		// A null or empty entry, such as one left by splitting "a,,b", is skipped.
		if (s != null && !s.equals("")) {
			String pictureUrl = null;
			if (isNetPicture) {
				pictureUrl = s;
			} else {
				File f = new File(s);
				// Local paths become file URIs because ImageLoader loads by URI.
				pictureUrl = "file://" + f.getAbsolutePath();
			}
			// The ImageView is added and the path recorded before the bitmap arrives, so the order
			// of thumbnails follows the order of calls rather than the order in which loads
			// finish.
			final ImageView im = addImageView(null, Gravity.CENTER_VERTICAL,
					pictureUrl);
			ImageLoader.getInstance().loadImage(pictureUrl, mImageSize,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// A failed load leaves the placeholder view empty but keeps its path
							// in pathList.
							if (loadedImage != null) {
								im.setImageBitmap(loadedImage);// 设置图片
								PicCount = pathList.size();
								if (PicCount >= 9) {// 满9张后隐藏添加按钮
									addLinearLayout.setVisibility(View.GONE);
								}
							}
							h.post(new Runnable() {
								@Override
								public void run() {
									scrollView.fullScroll(ScrollView.FOCUS_RIGHT);
								}
							});
						}
					});
			// Set right away as well as on load, so the 9-image limit counts images whose load has
			// not finished. The path is attached now, so the story is a picture story now, whether
			// or not its load succeeds.
			mediaType = "0";
			PicCount = pathList.size();
			if (PicCount >= 9) {// 满9张后隐藏添加按钮
				addLinearLayout.setVisibility(View.GONE);
			}
			h.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_RIGHT);
				}
			});
		}
	}

	/**
	 * Closes with the same slide-out animation as the back arrow and sets no result, so the caller
	 * receives RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.close_right_out);
	}

}
