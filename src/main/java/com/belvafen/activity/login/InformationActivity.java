/*
 * Lets the user change avatar, nickname and sex, sends the changes to the server through
 * HttpHelper, and copies confirmed values into the shared user in Constant and the local UserDB.
 * The pickers (camera, album, crop, nickname and sex screens) report back through onActivityResult
 * or onNewIntent and raise isNeedUploadIcon or isNeedUpdateInfo. uploadUserInfo runs the uploads
 * as a chain: the avatar goes first, and its success message calls uploadUserInfo again so the
 * info edit follows. Once neither flag is set, it closes the progress dialog and leaves. Handler h
 * runs each step on the main thread. The "flag" extra picks the exit route and the kind of failure
 * dialog.
 */
package com.belvafen.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvafen.activity.menu.ImageCropActivity;
import com.belvafen.db.UserDB;
import com.belvafen.eneity.User;
import com.belvafen.image.aibum.SinglePhotoAlbumActivity;
import com.belvafen.net.HttpHelper;
import com.belvafen.net.NetConstant;
import com.belvafen.test.Constant;
import com.belvafen.view.CircleImageView;
import com.pelrira.R;
import com.pelrira.SlidingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * 课程和我的故事修改信息
 * flag 1 , 3 ,getIntent.getExtras().putExtra(),getIntent.getStringExtra
 * 
 */
public class InformationActivity extends Activity {
	/************ 网络 & 数据 ***************/
	// 网络访问
	private HttpHelper hhp;
	// 标志位,用于判断从课程模块还是我的故事模块点击的更改用户信息,标志位为1则来自课程模块
	private String flag = "0";
	// 修改的用户信息
	private String sex, nickname = "";
	// 是否需要上传头像，是否需要修改用户信息
	private boolean isNeedUploadIcon = false, isNeedUpdateInfo = false;

	// 图片的路径，如果图片不需要修改就不设置
	private String path = null;
	// 展示图片的控件和内容
	private CircleImageView icon;

	// 删除无用图片
	File uploadfile, file, destDir;
	/**
	 * Last decoded bitmap: either the album pick whose size onNewIntent checks, or the cropped
	 * result shown in the avatar view.
	 */
	Bitmap bm = null;

	/**
	 * Caches in memory and on disk, using RGB_565 (2 bytes per pixel instead of 4). The avatar URL
	 * stays id plus ".png" after a new upload, so the success handler clears both caches to stop a
	 * stale copy being served.
	 */
	private DisplayImageOptions options;

	/************ 用户详细信息 *************/
	private UserDB mUserDB;
	/**
	 * Opened in initData and closed in onDestroy.
	 */
	private Cursor mCursor;

	/*************** title相关变量 **************/
	private TextView centerText, rightText, sexText, nicknameText;
	private ImageView leftImg;

	/************ dialog和对话框 *************/
	private AlertDialog dlg;
	/**
	 * dlg is the progress dialog, created once and reused; dlg2 is the one-button notice built by
	 * showDialog.
	 */
	private AlertDialog dlg2;

	/********** 消息机制 ***********/
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The codes are: 101 and 201 for a step the server accepted, 3 to finish, 4 to open
			// SlidingActivity, and 5 to hide progress.
			switch (msg.what) {
			// The server stores the avatar as the user id plus ".png", so the shared user takes
			// that name. uploadUserInfo then sends a pending info edit or closes the screen.
			case 101:
				// 更新缓存
				Constant.getUser().setIcon(Constant.getUser().getLinkiid() + ".png");

				// 上传用户信息
				uploadUserInfo();

				// Records the cropped local file as the current avatar before path is cleared.
				Constant.setIconPath(path);

				// 置空（回收）
				path = null;
				break;

			// Only after the server accepts the edit are the new values copied into the shared
			// user. The following uploadUserInfo finds both flags clear, so it hides progress and
			// leaves.
			case 201:
				Constant.getUser().setSex(sex);
				Constant.getUser().setNickname(nickname);
				uploadUserInfo();
				break;

			case 3:
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
				break;

			// 无论位于何种模式，跳转至滑动菜单
			case 4:
				startActivity(new Intent(InformationActivity.this,
						SlidingActivity.class));
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				finish();
				break;
			// Clearing isProgressShowing lets startProgressDialog show the same dlg again on a
			// retry.
			case 5:
				if (dlg != null) {
					isProgressShowing = false;
					dlg.dismiss();
				}
				break;
			}
		}
	};

	/******************* 生命周期 *******************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_info);
		// May be null when the extra is missing; every test is written as "1".equals(flag), so
		// null acts like any value other than "1".
		flag = getIntent().getStringExtra("flag");

		// The views must be found before initData writes the current values into them.
		findViewById();
		initTitle();
		initData();
	}

	/************************* 初始化数据 *****************************/
	/*
	 * 初始化title
	 */
	public void initTitle() {
		// find title id
		centerText = (TextView) findViewById(R.id.centerText);
		rightText = (TextView) findViewById(R.id.rightText);
		leftImg = (ImageView) findViewById(R.id.leftImg);

		// text
		centerText.setText("完善资料");

		// imagebutton
		leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);

		// text
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finish runs the same upload chain; with nothing changed it just hides progress
				// and leaves.
				uploadUserInfo();
			}
		});
		rightText.setText("完成");
		rightText.setVisibility(View.VISIBLE);
		
		if ("1".equals(flag)) {
			leftImg.setVisibility(View.VISIBLE);
		}else {
			leftImg.setVisibility(View.INVISIBLE);			
		}

		// btn
		leftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
			}
		});
	}

	private void findViewById() {
		sexText = (TextView) findViewById(R.id.sexText);
		nicknameText = (TextView) findViewById(R.id.nicknameText);
		icon = (CircleImageView) findViewById(R.id.icon);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化用户信息
	 */
	private void initData() {
		// 加载用户数据，为修改界面提前填写好基本信息
		mUserDB = new UserDB(this);
		mCursor = mUserDB.select();

		// 填写好基本的信息
		sex = Constant.getUser().getSex();
		// Only the two accepted sex values are shown. Anything else, null included, becomes "" and
		// the prompt text is shown instead.
		if ("男".equals(sex) || "女".equals(sex)) {
			sexText.setText(Constant.getUser().getSex());
		}else {
			sex = "";
			sexText.setText("请选择性别");
		}
		
		
		// A blank or whitespace-only nickname becomes null in the shared user and "" locally.
		if (Constant.getUser().getNickname() != null && Constant.getUser().getNickname().trim().length() != 0) {
			nickname = Constant.getUser().getNickname();
			nicknameText.setText(Constant.getUser().getNickname());
		}else {
			Constant.getUser().setNickname(null);
			nickname = "";
			nicknameText.setText("请填写用户昵称");
		}

		
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// 加载头像
		if ("1".equals(flag)) {
			// The server avatar is fetched only when flag is "1" and the id is non-empty. The URL
			// is ROOTURL + id + ".png", so id "42" gives ROOTURL + "42.png".
			if (Constant.getUser().getLinkiid() != null
					&& !Constant.getUser().getLinkiid().equals("")) {
				
				// 从网络获取图片
				ImageLoader
						.getInstance()
						.loadImage(
								new StringBuilder(String.valueOf(NetConstant.ROOTURL))
										.append(Constant.getUser().getLinkiid())
										.append(".png").toString().trim(),
								options, new SimpleImageLoadingListener() {

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view,
												loadedImage);
										icon.setImageBitmap(loadedImage);
									}

								});
			}
		}

		hhp = new HttpHelper(this);
		// The tags "101" and "201" passed to upload and edit come back as code, and each callback
		// branches on them.
		hhp.setOnNetListener(new HttpHelper.onNetListener() {

			// 修改ice成功
			@Override
			public void onSuccess(String code, String json) {

				// Lowering the flag first means the uploadUserInfo run by message 101 moves on to
				// the info edit instead of uploading the avatar again.
				if ("101".equals(code)) {
					isNeedUploadIcon = false;
					ImageLoader.getInstance().clearDiskCache();
					ImageLoader.getInstance().clearMemoryCache();
					h.sendEmptyMessage(101);
				}

				// 修改用户信息成功
				if ("201".equals(code)) {
					isNeedUpdateInfo = false;
					h.sendEmptyMessage(201);
				}
			}

			@Override
			public void onNetFailure(String code, String error) {
				h.sendEmptyMessage(301);
				// 修改ice失败
				if ("101".equals(code)) {
					// Progress is hidden first. The flag of the failed step is still set, so a
					// retry from showSelectDialog restarts at that step.
					h.sendEmptyMessage(5);

					// 来自课程模块弹出alertdialog
					if ("1".equals(flag)) {
						showDialog("上传用户资料失败");
					}

					// 来自故事模块，询问是否重新上传
					else {
						showSelectDialog();
					}
				}

				// 修改用户信息失败
				if ("201".equals(code)) {
					h.sendEmptyMessage(5);

					// 来自课程模块弹出alertdialog
					if ("1".equals(flag)) {
						showDialog("上传用户资料失败");
					}

					// 来自故事模块，询问是否重新上传
					else {
						showSelectDialog();
					}
				}
			}

			@Override
			public void onError(String code, String error) {

				// 修改ice失败

				if ("101".equals(code)) {
					// onError is handled exactly like a network failure for both tags.
					onNetFailure(code, error);
				}

				// 修改用户信息失败
				if ("201".equals(code)) {
					onNetFailure(code, error);
				}
			}
		});
	}

	/********************
	 * 实现按钮相应事件
	 *******************/
	/**
	 * 更新头像、昵称、性别事件
	 */
	@SuppressLint("NewApi")
	public void onclickInfo(View v) {
		switch (v.getId()) {

		// 修改下载用户头的代码
		case R.id.info_icon:
			// Bottom-anchored chooser offering camera, album and cancel. Its window content is
			// replaced after show(), because the dialog installs its own layout when first shown.
			final AlertDialog dlg = new AlertDialog.Builder(this)
					.create();
			dlg.show();
			Window window = dlg.getWindow();
			window.setWindowAnimations(R.style.menu_animstyle);
			window.setContentView(R.layout.dialog_login_picture);

			/*
			 * 将对话框的布局效果设置由居中变为贴由屏幕底端
			 */
			window.setGravity(Gravity.BOTTOM);

			/*
			 * 设置点击弹出对话框后的相应自定义布局
			 */
			TextView photoTex = (TextView) window
					.findViewById(R.id.dialog_photo);
			TextView tukuTex = (TextView) window
					.findViewById(R.id.dialog_tuku);
			TextView cancelTex = (TextView) window
					.findViewById(R.id.dialog_cancel);
			photoTex.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Creates an empty timestamped .jpg on external storage and passes its Uri as
					// EXTRA_OUTPUT, so the camera writes the photo into it. For request 200,
					// onActivityResult crops this same file on success and deletes it on cancel.
					destDir = new File(Environment
							.getExternalStorageDirectory() + "/KiKiCamera/");
					if (!destDir.exists()) {
						destDir.mkdirs();
					}
					String name = DateFormat.format(
							"yyyyMMdd_hhmmss",
							Calendar.getInstance(Locale.CHINA))
							+ ".jpg";
					file = new File(Environment
							.getExternalStorageDirectory()
							+ "/KiKiCamera/" + name);
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e) {

							e.printStackTrace();
						}
					}
					Intent intent = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(file));

					startActivityForResult((intent), 200);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

					dlg.dismiss();

				}
			});
			tukuTex.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlg.dismiss();
					Intent i = new Intent(InformationActivity.this,
							SinglePhotoAlbumActivity.class);

					// In the code here, an album pick returns through onNewIntent, as an intent
					// with flag "3" and a "photo" path.
					i.putExtra("come", "Info");
					startActivityForResult(i, 100);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
			cancelTex.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlg.dismiss();
				}
			});
			break;

		case R.id.info_nickname:
			Intent intent1 = new Intent();

			// The current nickname is passed so the editor can prefill it; the result comes back
			// under request 301.
			intent1.putExtra("nickname", nickname);
			intent1.setClass(this, SetNicknameActivity.class);
			startActivityForResult(intent1, 301);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;

		case R.id.info_sex:
			Intent intent2 = new Intent();
			intent2.putExtra("sex", sex);

			intent2.setClass(this, SetSexActivity.class);
			startActivityForResult(intent2, 302);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		}
	}

	/**
	 * 接受单个直接拍摄或者图库获得的图片路径的接口回调
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bunde = intent.getExtras();
		if (bunde != null) {
			// This local flag is read from the incoming intent and is separate from the screen's
			// own flag; only "3" is handled.
			String flag = bunde.getString("flag");
			if (flag != null && !flag.equals("")) {
				if ("3".equals(flag)) {
					String s = bunde.getString("photo");
					file = new File(s);
					try {
						bm = BitmapFactory.decodeFile(s);
					} catch (OutOfMemoryError e) {
					}
					if (bm == null) {
						Toast.makeText(InformationActivity.this, "图片不存在",
								Toast.LENGTH_SHORT).show();
					} else {
						// Both sides must be at least 180 px before cropping, so 200x170 is
						// rejected. The cropped result later needs only a width of at least 150.
						if (bm.getWidth() >= 180 && bm.getHeight() >= 180) {
							if (file.exists()) {

								Intent intent1 = new Intent();
								intent1.setClass(this,
										ImageCropActivity.class);

								intent1.putExtra("path", file.getAbsolutePath());

								startActivityForResult(intent1, 999);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
						} else {
							Toast.makeText(InformationActivity.this, "图片尺寸太小",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}

	/**
	 * 调用图片框获得图片返回的结果放在了本接口中，对文件进行相应操作
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 200 is the camera, 999 the crop, 301 the nickname and 302 the sex.
		if (requestCode == 200 && resultCode == RESULT_OK) { // 获得相机拍摄得到的照片
			if (file.exists()) {
				Intent intent = new Intent();
				intent.setClass(this, ImageCropActivity.class);
				intent.putExtra("path", file.getAbsolutePath());
				startActivityForResult(intent, 999);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				Toast.makeText(InformationActivity.this, "图片不存在",
						Toast.LENGTH_SHORT).show();
			}
		}
		// 加载裁剪后的图片
		if (requestCode == 999 && resultCode == RESULT_OK && data != null) {
			// The cropper returns its file under "mpath". A bitmap 160 wide is accepted and one
			// 140 wide is rejected. Only then are path set and isNeedUploadIcon raised, so nothing
			// uploads until Finish.
			String mPath = data.getStringExtra("mpath");
			bm = BitmapFactory.decodeFile(mPath);
			if (bm != null && bm.getWidth() >= 150) {
				path = mPath;
				icon.setImageBitmap(bm);
				isNeedUploadIcon = true;
			} else {
				Toast.makeText(InformationActivity.this, "图片过小",
						Toast.LENGTH_SHORT).show();
			}
		}

		// A cancelled shot leaves the empty placeholder file, so it is deleted.
		if (requestCode == 200 && resultCode == RESULT_CANCELED) { // 用户放弃拍照的操作就把之前新建的文件删掉
			if (file != null) {
				file.delete();
			}
			file = null;
		}

		if (requestCode == 301 && resultCode == RESULT_OK) {
			// An empty result clears the nickname to "". isNeedUpdateInfo, once raised, stays
			// raised until the server confirms, even if a later choice matches the shared user
			// again.
			String newNickname = data.getStringExtra("nickname");
			if (newNickname != null && newNickname.length() != 0) {
				nicknameText.setText(newNickname);
				nickname = newNickname;
			}else {
				nicknameText.setText("请填写用户昵称");
				nickname = "";
			}
			
			if (nickname != null && !nickname.equals(Constant.getUser().getNickname())) {
				isNeedUpdateInfo = true;
			}
		}

		if (requestCode == 302 && resultCode == RESULT_OK) {
			// Applies the same normalisation as initData: anything other than the two accepted
			// values becomes "".
			sex = data.getStringExtra("sex");
			if ("男".equals(sex) || "女".equals(sex)) {
				sexText.setText(sex);				
			}else {
				sex = "";
				sexText.setText("请选择性别");
			}
			if (sex != null && !sex.equals(Constant.getUser().getSex())) {
				isNeedUpdateInfo = true;
			}
		}
	}

	/********************* 其他 *****************/
	/**
	 * activity shut 方法
	 */
	@Override
	protected void onDestroy() {

		// Writes the shared user into the local database however the uploads ended. The shared
		// user's sex and nickname change only after server success, so those columns get confirmed
		// values.
		User u = Constant.getUser();
		mUserDB.updateInfo(u.getLinkiid(), u.getNickname(), u.getSex(),
				u.getIcon());
		// 切断连接
		if (mCursor != null) {
			mCursor.close();
		}

		// 切断连接
		if (mUserDB != null) {
			mUserDB.close();
		}

		// 切断dialog，防止不要的错误
		if (dlg != null) {
			dlg.dismiss();
		}

		if (selectorDialog != null) {
			selectorDialog.dismiss();
		}

		// 切断dlg2，防止不要的错误
		if (dlg2 != null) {
			dlg2.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 上传用户信息的方法
	 */
	private void uploadUserInfo() {
		// 先上传头像
		if (isNeedUploadIcon) {
			// Sends the avatar first. The info edit waits for message 101, so only one request is
			// in flight at a time.
			uploadIcon(path);
			startProgressDialog();
		}else if (isNeedUpdateInfo) {
			uploadInfo();
			startProgressDialog();
		}else {
			// With nothing pending, it hides any progress, then finishes for flag "1" or opens
			// SlidingActivity otherwise.
			h.sendEmptyMessage(5);
			if ("1".equals(flag)) {
				h.sendEmptyMessage(3);
			}else {
				h.sendEmptyMessage(4);
			}
		}
	}
	/**
	 * 上传用户头像的方法
	 * 
	 * @param path
	 */
	private void uploadIcon(String path) {
		// Tagged "101". The remote name is the id plus ".png", e.g. "42.png" for id 42.
		hhp.upload("101", path, 1, 1, new StringBuilder(String.valueOf(Constant.getUser()
				.getLinkiid())).append(".png").toString());
	}

	private void uploadInfo() {
		// 更新用户信息
		hhp.edit("201", Constant.getUser().getAccess_token(), "", "",
				sex, new StringBuilder(String.valueOf(Constant.getUser()
						.getLinkiid())).append(".png")
						.toString().trim(), "",
				Constant.getUser().getLinkiid(), nickname,
				Constant.getUser().getOpenid(),
				Constant.getUser().getSource(), Constant.getUser().getState(),
				Constant.getUser().getTel(), Constant.getUser().getUnionid());
	}

	/********************* 自定义对话框 *****************/
	private boolean isShowingDialog = false;

	public void showDialog(String info) {
		// The guard stops notices from stacking; it is reset when the notice is dismissed.
		if (!isShowingDialog) {
			isShowingDialog = true;
			dlg2 = new AlertDialog.Builder(this)
					.create();
			dlg2.setCancelable(false);
			dlg2.show();
			Window window = dlg2.getWindow();
			window.setContentView(R.layout.dialog_story_info);
			TextView dialog_cancel = (TextView) window
					.findViewById(R.id.dialog_cancel);
			TextView dialog_context = (TextView) window
					.findViewById(R.id.dialog_context);
			dialog_context.setText(info);
			dialog_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dlg2.dismiss();
					isShowingDialog = false;
				}
			});
		}
	}

	/**
	 * 更新用户资料失败后询问框
	 */
	// 询问帮助对话框
	private AlertDialog selectorDialog = null;

	private boolean isSelectDialogShowing = false;

	private void showSelectDialog() {
		// Same guard as showDialog; both buttons reset it.
		if (!isSelectDialogShowing) {
			isSelectDialogShowing = true;
			selectorDialog = new AlertDialog.Builder(this)
					.create();
			selectorDialog.setCancelable(false);
			selectorDialog.show();

			Window window = selectorDialog.getWindow();
			window.setWindowAnimations(R.style.menu_animstyle);
			window.setContentView(R.layout.dialog_first_selector);

			// 设置dialog的长和宽
			LinearLayout dialogLinear = (LinearLayout) window
					.findViewById(R.id.dialogLinear);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dialogLinear
					.getLayoutParams();
			// The size comes from the screen width: w = 1080 gives 810 x 405.
			int w = Constant.getScreenWidth();
			lp.width = w * 3 / 4;
			lp.height = w * 3 / 8;
			dialogLinear.setLayoutParams(lp);

			// 获得相应的标签
			TextView dialog_context = (TextView) window
					.findViewById(R.id.dialog_context);
			TextView dialog_yes = (TextView) window
					.findViewById(R.id.dialog_yes);
			TextView dialog_no = (TextView) window.findViewById(R.id.dialog_no);

			// 设置相应的东西
			dialog_context.setText("个人资料上传不成功，是否继续上传");
			dialog_yes.setText("是");
			dialog_no.setText("否");
			dialog_yes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Retries from whichever step's flag is still set.
					selectorDialog.dismiss();
					isSelectDialogShowing = false;
					// 重新提交用户资料
					uploadUserInfo();
				}
			});

			dialog_no.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectorDialog.dismiss();
					isSelectDialogShowing = false;
					// 跳转
					h.sendEmptyMessage(4);
				}
			});
		}

	}

	/**
	 ****************************************** 进度条有关 *****************************************/
	private boolean isProgressShowing = false;

	/**
	 * 开启进度条,锁屏幕不能操作
	 */
	private void startProgressDialog() {
		// Not cancelable, so the screen stays blocked until message 5 dismisses it.
		if (!isProgressShowing) {
			if (dlg == null) {
				dlg = new AlertDialog.Builder(this).create();
			}
			isProgressShowing = true;
			dlg.setCancelable(false);
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.dialog_progress);
			window.setGravity(Gravity.CENTER);
		}
	}

}
