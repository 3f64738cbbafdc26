/*
 * Shows one story passed in the launching intent and lets the user like it, follow its author and
 * share it. onCreate binds the views and then queues message 1 on the handler h, which lays out
 * either an image list or a video preview. Every later UI change from the network, the download
 * thread or the follow and like actions also goes through h, keyed by message code. Video playback
 * runs in stages: startVideo, then dowmloadVideo if the file is not cached locally, then message
 * 4, then initVideo; after that, the flags isRunning and isInit decide between pause and resume.
 * onResume refreshes the follow state, the counters and the relative time from the local HotDB and
 * InterestDB tables.
 */
package com.belvafen.activity.story;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvafen.db.HotDB;
import com.belvafen.db.InterestDB;
import com.belvafen.eneity.Hot;
import com.belvafen.eneity.Interest;
import com.belvafen.eneity.Story;
import com.belvafen.image.cache.Utils;
import com.belvafen.net.HttpHelper;
import com.belvafen.net.NetConstant;
import com.belvafen.test.Constant;
import com.belvafen.test.InScrollListView;
import com.belvafen.test.JSONParser;
import com.belvafen.test.PageFragment2;
import com.belvafen.view.CircleImageView;
import com.belvafen.view.MyVideoView;
import com.belvafen.view.XListView;
import com.pelrira.R;
import com.pelrira.WXTookit;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StoryDetailActivity extends Activity {

	private LinearLayout parentImg1;
	private RelativeLayout parentImg2;// 视频
	private MyVideoView videoview;
	private ProgressBar iconProgress;
	private CircleImageView icon;
	private ImageView iconVideo, previewImg;
	private TextView title, seeCount, hotCount, shareCount, time, centerText, name;
	private ImageView leftImg;
	private TextView storyContext;
	private Story story;
	private HotDB hotDB;
	private InterestDB mInterestDB;
	private Drawable likedDrawable;
	private Drawable notLikedDrawable;
	private Drawable sharedDrawable;
	private Drawable notSharedDrawable;
	private Button guanzhuBtn;
	private DisplayImageOptions options;
	/**
	 * Screen width in pixels, taken from the default display in initdata. All image and video
	 * sizes are scaled so that their width equals this value.
	 */
	private int width;
	/**
	 * Local path of the cached video file. It stays empty until startVideo builds it, and
	 * initVideo does nothing while it is empty.
	 */
	private String path = "";
	private boolean isRunning = false;// 视频是否正在播放
	/**
	 * Set by initVideo on the first playback. startVideo then sends message 3 to resume instead of
	 * message 4 to set the player up again.
	 */
	private boolean isInit = false;
	/**
	 * True while the button offers to follow (text "关注"). The click handler reads it to choose
	 * between request code 31, which follows with "1", and code 32, which unfollows with "0".
	 */
	private boolean isGuanzhu = true;
	private HttpHelper hhp;
	// 微信
	private IWXAPI wxApi;
	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	String date = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story_detail);
		// The story must be present; almost every method below dereferences it without a null
		// check.
		story = (Story) getIntent().getSerializableExtra("story");
		date = sDateFormat.format(new Date());
		initTitle();
		initViews();
		// initdata must run after initViews because it attaches listeners to icon and guanzhuBtn.
		// It ends by queueing message 1, so the media layout runs only after onCreate returns.
		initdata();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so follow state and counters changed elsewhere, for
		// example in MyPageActivity, are shown again.
		initHot();
	}

	public void initTitle() {
		centerText = (TextView) findViewById(R.id.centerText);
		centerText.setText("故事详情");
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
	}

	public void initViews() {
		guanzhuBtn = (Button) findViewById(R.id.guanzhuBtn);
		iconProgress = (ProgressBar) findViewById(R.id.iconProgress);
		storyContext = (TextView) findViewById(R.id.storyContext);
		name = (TextView) findViewById(R.id.name);
		time = (TextView) findViewById(R.id.time);
		parentImg2 = (RelativeLayout) findViewById(R.id.parentImg2);
		parentImg1 = (LinearLayout) findViewById(R.id.parentImg1);
		seeCount = (TextView) findViewById(R.id.seeCount);
		hotCount = (TextView) findViewById(R.id.hotCount);
		shareCount = (TextView) findViewById(R.id.shareCount);
		previewImg = (ImageView) findViewById(R.id.previewImg1);
		iconVideo = (ImageView) findViewById(R.id.iconVideo);
		videoview = (MyVideoView) findViewById(R.id.videoview);
		title = (TextView) findViewById(R.id.title1);
		icon = (CircleImageView) findViewById(R.id.icon);

	}

	public void initdata() {
		hotDB = HotDB.getInstance(this);
		mInterestDB = new InterestDB(this);
		likedDrawable = getResources().getDrawable(R.drawable.story_like_btn_a);
		likedDrawable.setBounds(0, 0, likedDrawable.getMinimumWidth(), likedDrawable.getMinimumHeight());
		notLikedDrawable = getResources().getDrawable(R.drawable.story_like_btn_n);
		notLikedDrawable.setBounds(0, 0, notLikedDrawable.getMinimumWidth(), notLikedDrawable.getMinimumHeight());

		sharedDrawable = getResources().getDrawable(R.drawable.story_share_btn_p);
		sharedDrawable.setBounds(0, 0, sharedDrawable.getMinimumWidth(), sharedDrawable.getMinimumHeight());
		notSharedDrawable = getResources().getDrawable(R.drawable.story_share_btn_n);
		notSharedDrawable.setBounds(0, 0, notSharedDrawable.getMinimumWidth(), notSharedDrawable.getMinimumHeight());

		// 微信
		wxApi = WXAPIFactory.createWXAPI(this, WXTookit.APPID);
		wxApi.registerApp(WXTookit.APPID);

		// Disk caching matters here: addImageView reads an image's disk-cache file back to decode
		// large images at a smaller size.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.ARGB_8888).build();

		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StoryDetailActivity.this, MyPageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("story", story);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();

		hhp = new HttpHelper(this);
		// Replies are told apart by code. 31 and 32 are the codes the follow button sends, and 93
		// is the one onHot sends. A null parse result counts as failure and becomes toast message
		// 33 or 34.
		hhp.setOnNetListener(new HttpHelper.onNetListener() {
			@Override
			public void onSuccess(String code, String json) {
				// 关注
				if (code.equals("31")) {
					List<Interest> mList = JSONParser.getInterestJSON(json);
					if (mList == null) {
						h.sendEmptyMessage(33);
					} else {
						h.sendEmptyMessage(31);
						// The local InterestDB row is written only after the server reply parses,
						// so initHot reflects confirmed follows only.
						mInterestDB.insert(Constant.getUser().getLinkiid(), story.getLinkiid());
					}
				}
				// 取消关注
				if (code.equals("32")) {
					List<Interest> mList = JSONParser.getInterestJSON(json);
					if (mList == null) {
						h.sendEmptyMessage(34);
					} else {
						h.sendEmptyMessage(32);
						mInterestDB.delete(Constant.getUser().getLinkiid(), story.getLinkiid());
					}
				}
				// 点赞
				if (code.equals("93")) {
					Toast.makeText(StoryDetailActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNetFailure(String code, String error) {
				if (code.equals("93")) {
					Toast.makeText(StoryDetailActivity.this, error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String code, String error) {
			}
		});
		guanzhuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If there is no logged-in user or the user has no id, the click sends nothing and
				// the button keeps its state.
				if (isGuanzhu) {
					if (Constant.getUser() != null && Constant.getUser().getLinkiid() != null) {
						hhp.Follow("31", Constant.getUser().getLinkiid(), story.getLinkiid(), "1");
					}
				} else {
					if (Constant.getUser() != null && Constant.getUser().getLinkiid() != null) {
						hhp.Follow("32", Constant.getUser().getLinkiid(), story.getLinkiid(), "0");
					}
				}
			}
		});
		h.sendEmptyMessage(1);
	}

	// 点赞
	public void onHot(View v) {
		// 是否已点赞
		String isZan = hotDB.getIsZan(story.getStoryid(), Constant.getUser().getLinkiid());
		// The local flag "1" in HotDB blocks a second like for this user and story, without asking
		// the server.
		if (isZan != null && isZan.equals("1")) {
			Toast.makeText(this, "不能重复赞", Toast.LENGTH_SHORT).show();
		} else {
			// The drawable, the story object and HotDB are updated right away, before any reply
			// arrives. The code 93 reply only shows a toast. For example, a stored count of "4"
			// becomes 5 both on screen and in HotDB, with the flag set to "1".
			hotCount.setCompoundDrawables(likedDrawable, null, null, null);
			hhp.setHot("93", Constant.getUser().getLinkiid(), story.getId(), "0");
			String str = hotDB.getZan(story.getStoryid(), Constant.getUser().getLinkiid());
			int c = Integer.parseInt(str) + 1;
			story.setHotcount(c + "");
			hotDB.updateZan(story.getStoryid(), "1", c + "", Constant.getUser().getLinkiid());
			hotCount.setText(c + "");
		}
	}

	// 分享
	public void onShare(View v) {
		final AlertDialog dlg1 = new AlertDialog.Builder(StoryDetailActivity.this).create();
		dlg1.setCancelable(true);
		// show() comes before setContentView because the AlertDialog builds its own content when
		// first shown. Setting the layout earlier would be replaced.
		dlg1.show();
		Window window1 = dlg1.getWindow();
		window1.setContentView(R.layout.dialog_story_share);
		window1.setWindowAnimations(R.style.menu_animstyle);
		window1.setGravity(Gravity.BOTTOM);
		LinearLayout wxTex = (LinearLayout) window1.findViewById(R.id.dialog_weixin);
		LinearLayout pyQuanTex = (LinearLayout) window1.findViewById(R.id.dialog_pyQuan);
		TextView cancelTex = (TextView) window1.findViewById(R.id.dialog_cancel);
		cancelTex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg1.dismiss();
			}
		});

		// The two share targets differ only in the scene value given to wechatShareUrl: 0 here and
		// 1 for the friends-circle button. Both record the story id in Constant.
		wxTex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WXTookit.wechatShareUrl(wxApi, StoryDetailActivity.this, 0, story);
				Constant.setStoryID(story.getId());
				dlg1.dismiss();
			}
		});

		pyQuanTex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Constant.setStoryID(story.getId());
				WXTookit.wechatShareUrl(wxApi, StoryDetailActivity.this, 1, story);
				dlg1.dismiss();
			}
		});

	}

	/**
	 * Sizes the video view and its preview image to full screen width. The height comes from the
	 * dimensions encoded in the preview URL, and the preview bitmap loads asynchronously into
	 * previewImg.
	 */
	private void setVideoSize(String url) {// 视频预览图
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoview.getLayoutParams();
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) previewImg.getLayoutParams();
		int w = width;
		// The default is 4:3. With width 1080, h is 810. If the URL holds no dimensions, the
		// scaling below multiplies by 1 and keeps this value.
		int h = width * 3 / 4;

		if (url != null && !url.equals("")) {
			ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					previewImg.setImageBitmap(loadedImage);
				}
			});
			// 宽,高,尺寸
			String s = url.replace(NetConstant.ROOTURL, "").trim();
			if (s != null && s.contains(NetConstant.ROOTURLTEST)) {
				s = s.replace(NetConstant.ROOTURLTEST, "").trim();
			}
			// After the server root is stripped, the path is split on 'h', and if there are at
			// least three parts, the first two are read as width and height. For example,
			// "640h480hx.jpg" gives w=640 and h=480.
			String strs2[] = s.split("h");
			if (strs2 != null && strs2.length >= 3) {
				try {
					w = Integer.parseInt(strs2[0]);
					h = Integer.parseInt(strs2[1]);
				} catch (NumberFormatException e) {
					w = 0;
					h = 0;
					e.printStackTrace();
				}
			}
			// Both branches give h × width / w. With width 1080 and a 640×480 source, rat = 1.6875
			// and h = 810. With a 2160×1620 source, rat = 2 and h = 810.
			if (w != 0 && h != 0) {
				if (width >= w) {
					float rat = width / (float) w;
					h = (int) (h * rat);
				} else {
					float rat = w / (float) width;
					h = (int) (h / rat);
				}
			}
		} else {
			previewImg.setVisibility(View.INVISIBLE);
		}
		// The width is always reset to the screen width, so only h carries the parsed aspect ratio
		// into the layout params.
		w = width;
		params1.height = h;
		params1.width = w;
		videoview.setLayoutParams(params1);
		params2.height = h;
		params2.width = w;
		previewImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		previewImg.setLayoutParams(params2);
	}

	/**
	 * Starts playback of the downloaded file at path. It also installs the tap handler on
	 * parentImg2 that toggles pause and resume, so taps do nothing before the first playback.
	 */
	private void initVideo() {
		isInit = true;
		if (path != null && !path.equals("")) {
			Uri uri = Uri.parse(path);
			videoview.setVisibility(View.VISIBLE);
			videoview.setVideoURI(uri);
			videoview.requestFocus();
			videoview.start();
			isRunning = true;
			videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isRunning = false;
				}
			});
			// On a paused or finished video, a tap goes back through startVideo. Because the file
			// now exists and isInit is true, that sends message 3 and playback resumes in the
			// existing view.
			parentImg2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (isRunning) {
						videoview.pause();
						isRunning = false;
					} else {
						startVideo();
					}
				}
			});
		}
	}

	// 下载视频 传入请求的网址和存储在本地的文件
	public void dowmloadVideo(final String _urlStr, final String newFilename) {
		/**
		 * 注意：在android中要访问网络，这里的代码就不能写在主线程中了开辟一条线程
		 */
		new Thread() {

			// Runs off the main thread. Message 4 goes to the handler h, which runs on the main
			// thread, so views are only touched there. On any exception nothing is sent, and the
			// progress bar stays visible. The video is written beside the cache file and takes its
			// name only when whole, so a broken download is fetched again next time.
			public void run() {
				InputStream is = null;
				OutputStream os = null;
				try {
					URL url = new URL(_urlStr);
					URLConnection con = url.openConnection();
					con.getContentLength();
					is = con.getInputStream();
					byte[] bs = new byte[1024];// 缓冲区
					int len;
					os = new FileOutputStream(newFilename + ".part");// 下载的视频存储到本地的文件
					while ((len = is.read(bs)) != -1) {
						os.write(bs, 0, len);
					}
					os.close();
					is.close();
					new File(newFilename + ".part").renameTo(new File(newFilename));
					h.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						if (os != null) os.close();
						if (is != null) is.close();
					} catch (IOException e1) {
					}
				}
			}
		}.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only video stories ("1") have a player to stop. The preview is shown again, and
		// isRunning is cleared so the next tap resumes through startVideo.
		if ("1".equals(story.getMediatype())) {
			previewImg.setVisibility(View.VISIBLE);
			videoview.setVisibility(View.INVISIBLE);
			videoview.pause();
			isRunning = false;
		}
	}

	// 开始视频 下载
	private void startVideo() {
		// Uses the first media entry as the video URL. Its last '/' segment becomes the file name
		// under the VideoCache folder on external storage, so the same URL maps to the same cached
		// file each time.
		String[] strs = story.getMedia();
		String[] str = strs[0].split("/");
		String name = str[str.length - 1];

		String destDirUrl = Environment.getExternalStorageDirectory() + "/Linki/VideoCache/";
		File destDir = new File(destDirUrl);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		path = destDirUrl + name;
		File videoFile = new File(path);
		// A cached file skips the download. Before the first playback, message 4 runs the full
		// setup; after it, message 3 only resumes.
		if (videoFile.exists()) {
			if (isInit) { // 是否初始化
				h.sendEmptyMessage(3);
			} else {
				h.sendEmptyMessage(4);
			}
		} else {
			iconProgress.setVisibility(View.VISIBLE);
			dowmloadVideo(strs[0], path);
		}
	}

	/**
	 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the default time zone, building a new
	 * formatter on each call.
	 */
	public static String getDateToString(long time) {
		Date d = new Date(time);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sf.format(d);
	}

	// 多图
	public void addImageView(String url) {
		// Appends one image view per URL to parentImg1. The view is sized at once from the URL,
		// and the bitmap is filled in asynchronously when loading completes.
		final ImageView im = new ImageView(this);
		im.setScaleType(ImageView.ScaleType.CENTER_CROP);
		im.setBackgroundColor(Color.parseColor("#e8e8e8"));
		parentImg1.addView(im);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				String path = imageUri;
				if (path != null && path.contains(NetConstant.ROOTURL_OLD)) {
					path = path.replace(NetConstant.ROOTURL_OLD, "").trim();
				}
				if (path != null && path.contains(NetConstant.ROOTURL)) {
					path = path.replace(NetConstant.ROOTURL, "").trim();
				}
				if (path != null && path.contains(NetConstant.ROOTURLTEST)) {
					path = path.replace(NetConstant.ROOTURLTEST, "").trim();
				}
				// The height is parsed again from the loaded URI, using the same 'h'-split rule as
				// below, to decide whether the image counts as tall.
				int h = 0;
				String strs[] = path.split("h");
				if (strs != null && strs.length >= 3) {
					try {
						h = Integer.parseInt(strs[1]);
					} catch (NumberFormatException e) {
						h = 0;
						e.printStackTrace();
					}
				}
				// Images taller than 4/3 of the screen width are decoded again from the disk cache
				// with the options from Utils.getBitmapOption(2). This happens only when the cache
				// file exists and is under 1 MiB (1048576 bytes); otherwise the bitmap already
				// loaded is used.
				if (h > Constant.getScreenWidth() * 4 / 3) {
					// 高清图
					File cacheFile = ImageLoader.getInstance().getDiscCache().get(imageUri);
					if (cacheFile != null && cacheFile.length() < 1 * 1024 * 1024) {
						Bitmap bm = BitmapFactory.decodeFile(cacheFile.getPath(), Utils.getBitmapOption(2));
						if (bm != null) {
							im.setImageBitmap(bm);
						}
					} else {
						im.setImageBitmap(loadedImage);
					}
				} else {
					im.setImageBitmap(loadedImage);
				}
			}
		});
		// The default box is full width at 4:3, used when the URL gives no dimensions.
		params.height = width * 3 / 4;
		params.width = width;
		int w = 0;
		int h = 0;
		String ss = url;
		if (url != null && url.contains(NetConstant.ROOTURL_OLD)) {
			ss = url.replace(NetConstant.ROOTURL_OLD, "").trim();
		}
		if (url != null && url.contains(NetConstant.ROOTURL)) {
			ss = url.replace(NetConstant.ROOTURL, "").trim();
		}
		if (url != null && url.contains(NetConstant.ROOTURLTEST)) {
			ss = url.replace(NetConstant.ROOTURLTEST, "").trim();
		}
		String strs2[] = ss.split("h");
		if (strs2 != null && strs2.length >= 3) {
			try {
				w = Integer.parseInt(strs2[0]);
				h = Integer.parseInt(strs2[1]);
			} catch (NumberFormatException e) {
				w = 0;
				h = 0;
				e.printStackTrace();
			}
		}
		// The scaling is the same as in setVideoSize. For example, a 720×1280 image on a 1080-wide
		// screen gets params.height = 1920.
		if (w != 0 && h != 0) {
			if (width >= w) {
				float rat = width / (float) w;
				params.width = width;
				params.height = (int) (h * rat);
			} else {
				float rat = w / (float) width;
				params.width = width;
				params.height = (int) (h / rat);
			}
		}
		params.setMargins(0, 10, 0, 10);
		im.setLayoutParams(params);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.close_right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs on the main thread. Every view change from the network listener, the download thread
	 * and onCreate is routed through here by message code.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Loads the author avatar from ROOTURL + linkiid + ".png", then lays out media by
			// type: "0" is a list of images, and "1" is a video whose second media entry, if
			// present, is the preview image.
			case 1:
				String type = story.getMediatype();
				String strs[] = story.getMedia();
				if (story.getLinkiid() != null && !story.getLinkiid().equals("")) {
					ImageLoader.getInstance().loadImage((NetConstant.ROOTURL + story.getLinkiid() + ".png").trim(), options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							icon.setImageBitmap(loadedImage);
						}
					});
				}

				if (type != null && !type.equals("")) {
					if (type.equals("0")) { // 多图
						if (strs != null && !strs.equals("") && strs.length >= 1) {
							for (int i = 0; i < strs.length; i++) {
								addImageView(strs[i]);
							}
						}
					} else if (type.equals("1")) { //视频
						previewImg.setVisibility(View.VISIBLE);
						iconVideo.setVisibility(View.VISIBLE);
						if (strs != null && !strs.equals("") && strs.length >= 1) {
							// With a single entry, there is no preview URL, so the preview is
							// hidden and sized at the 4:3 default. The video download still starts
							// right away.
							if (strs.length == 1) {
								setVideoSize(null);
							} else if (strs.length >= 2) {
								setVideoSize(strs[1]);
							}
							startVideo();
						}
					}
				}
				break;
			// Resumes the existing player without setting the URI again, so playback continues
			// from the paused position.
			case 3: // 继续播放
				videoview.start();
				videoview.setVisibility(View.VISIBLE);
				isRunning = true;
				break;
			case 4: // 下载完成
				// Before playback begins, list views held by PageFragment2 and by MyPageActivity
				// are hidden. The MyPageActivity list is hidden only when it is non-null, while
				// the PageFragment2 getters are used without a check.
				GridView rmGridView = PageFragment2.getrmGridView();
				rmGridView.setVisibility(View.INVISIBLE);
				XListView tListView = PageFragment2.gettListView();
				tListView.setVisibility(View.INVISIBLE);
				XListView gzListView = PageFragment2.getgzListView();
				gzListView.setVisibility(View.INVISIBLE);
				InScrollListView mListView = MyPageActivity.getmListView();
				if (mListView != null) {
					mListView.setVisibility(View.INVISIBLE);
				}
				iconProgress.setVisibility(View.GONE);
				videoview.setVisibility(View.VISIBLE);
				// initVideo sets isInit, so later taps and cached-file paths in startVideo take
				// the resume route through message 3.
				initVideo();
				previewImg.setVisibility(View.INVISIBLE);
				break;
			// Both follow states make the button visible. It stays hidden until initHot or a
			// server reply sets one of them.
			case 31:
				// 关注
				guanzhuBtn.setVisibility(View.VISIBLE);
				guanzhuBtn.setText("取消关注");
				guanzhuBtn.setTextColor(getResources().getColor(R.color.text_quxiao));
				isGuanzhu = false;
				break;
			case 32:
				// 取消关注
				guanzhuBtn.setVisibility(View.VISIBLE);
				guanzhuBtn.setText("关注");
				guanzhuBtn.setTextColor(getResources().getColor(R.color.text_green));
				isGuanzhu = true;
				break;
			case 33:
				Toast.makeText(StoryDetailActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
				break;
			case 34:
				Toast.makeText(StoryDetailActivity.this, "取消关注失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Reads only local tables: InterestDB decides the follow button, and HotDB supplies the like
	 * and share icons and the browse, like and share counts when a row exists.
	 */
	private void initHot() {
		if (mInterestDB.isFollow(Constant.getUser().getLinkiid(), story.getLinkiid())) {
			h.sendEmptyMessage(31);
		} else {
			h.sendEmptyMessage(32);
		}
		Hot hot = hotDB.getHotInfo(story.getStoryid(), Constant.getUser().getLinkiid());
		if (hot != null) {
			String isZan = hot.getIsZan();
			// An isZan value other than "1" or "0", including null, leaves the current like icon
			// unchanged. For sharing, anything but "1" shows the not-shared icon.
			if (isZan != null && isZan.equals("1")) {
				hotCount.setCompoundDrawables(likedDrawable, null, null, null);
			} else if (isZan != null && isZan.equals("0")) {
				hotCount.setCompoundDrawables(notLikedDrawable, null, null, null);
			}
			String isShared = hot.getIsShared();
			if ("1".equals(isShared)) {
				shareCount.setCompoundDrawables(sharedDrawable, null, null, null);
			} else {
				shareCount.setCompoundDrawables(notSharedDrawable, null, null, null);
			}
			seeCount.setText(hot.getBrows());
			hotCount.setText(hot.getZan());
			shareCount.setText(hot.getShare());
		}
		String str = "";
		// Minutes since the story time, after a fixed 480000 ms is subtracted. For example, a
		// difference of 7,680,000 ms gives s = 120, which shows "2小时前".
		Long s = (System.currentTimeMillis() - Long.parseLong(story.getTime()) - 480000) / 60000;
		// Months are counted as 30 days (43200 minutes) and years as 365 days (525600 minutes).
		// For example, s = 3000 falls under 43200 and shows "2天前".
		if (s <= 0) {
			str = "刚刚";
		} else if (s < 60) {
			str = s + "分钟前";
		} else if (s < 1440) {
			str = (s / 60) + "小时前";
		} else if (s < 43200) {
			str = (s / 1440) + "天前";
		} else if (s < 525600) {
			str = (s / 43200) + "月前";
		} else {
			str = (s / 525600) + "年前";
		}
		time.setText(str);
		name.setText(story.getName());
		storyContext.setText(story.getContext());
		title.setText(story.getTitle());
	}
}
