/*
 * Binds a list of Story records to recycled feed rows. Each row shows the author, a relative time,
 * like/share/view counts and one of three media layouts chosen by the media type, with pictures
 * and avatars loaded asynchronously through Universal Image Loader. Counts and like/share flags
 * come from the local HotDB, keyed by story id and the current user's linkiid. A like updates that
 * record at once and is sent through one shared HttpHelper, whose replies become toasts via the
 * handler. The constructor must run initdata before any row is bound, because getView's icons and
 * click handlers use what it builds.
 */
package com.belvafen.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvafen.db.HotDB;
import com.belvafen.eneity.Hot;
import com.belvafen.eneity.Story;
import com.belvafen.net.HttpHelper;
import com.belvafen.net.NetConstant;
import com.belvafen.test.Constant;
import com.belvafen.test.PageFragment2;
import com.belvafen.view.CircleImageView;
import com.pelrira.R;
import com.pelrira.WXTookit;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a ViewHolder per inflated row and stores the bound Story in it, so image callbacks that
 * finish after the row was recycled can tell they are stale and drop their bitmap.
 */
@SuppressLint("NewApi")
@TargetApi(10)
public class MyListAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * The constructor replaces this with the caller's list reference, so setDate clears and
	 * refills the caller's own list object.
	 */
	private List<Story> sList = new ArrayList<Story>();
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;
	private HotDB hotDB;
	/**
	 * On and off icons for the like and share counters, chosen per row from the HotDB flags; their
	 * bounds are set in initdata.
	 */
	private Drawable likeOnDrawable,likeOffDrawable,shareOnDrawable,shareOffDrawable;
	SimpleDateFormat sDateFormat  = new SimpleDateFormat("yyyy-MM-dd");
	String date = "";
	/**
	 * Screen width in pixels, read once in the constructor; every picture and video box is sized
	 * from it.
	 */
	private int width;
    private DisplayImageOptions options;
    /**
     * Both listeners may stay unset; getView checks each for null before calling it.
     */
    private onItemClickListener mOnItemClickListener;
    private onFirstItemClickListener mOnFirstItemClickListener;
	/**
	 * Created and registered with WXTookit.APPID once per adapter; every share passes it to
	 * WXTookit.wechatShareUrl.
	 */
	private IWXAPI wxApi ;
	/**
	 * One request helper for all rows; initdata installs its reply listener, which acts only on
	 * replies tagged with code "9".
	 */
	private HttpHelper hhp;
	
	/**
	 * Bound to the thread that builds the adapter, so the toasts for a like reply are shown there
	 * rather than on the network callback thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 1:
				Toast.makeText(context, "点赞", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		};
		
	};

	/**
	 * Order matters: context must be set before HotDB, the inflater and initdata use it, and width
	 * must be read before any getView runs.
	 */
	public MyListAdapter(PageFragment2 fm,Context context,
			List<Story> sList) {
		this.context = context;
		hotDB = HotDB.getInstance(context);
		wxApi = WXAPIFactory.createWXAPI(context, WXTookit.APPID);
		wxApi.registerApp(WXTookit.APPID);
		date = sDateFormat.format(new java.util.Date());
		inflater = LayoutInflater.from(context);
		this.sList = sList;
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 开启内存缓冲
                .cacheOnDisk(true) // 开启磁盘缓冲
                .bitmapConfig(Bitmap.Config.RGB_565)         
                .build(); 
        WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		initdata();
	}
	
	/**
	 * Empties the held list and appends all of data, without calling notifyDataSetChanged, so the
	 * list redraws only when that is called elsewhere.
	 */
	public void setDate(List<Story> data){
		if (sList != null) {
			sList.clear();
		}
		sList.addAll(data);
	}

	@Override
	public int getCount() {
		// A null list gives an empty feed instead of throwing.
		return sList != null ? sList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only for a new row; a recycled row brings its holder in
		// its tag, so every field below must be reset on each bind or it keeps the previous
		// story's values.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_story_listview, null);
			holder = new ViewHolder();
			holder.showPic = (ImageView) convertView
					.findViewById(R.id.showPic);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.textContext = (TextView) convertView
					.findViewById(R.id.textContext);
			holder.hotCount = (TextView) convertView
					.findViewById(R.id.hotCount);
			holder.shareCount = (TextView) convertView
					.findViewById(R.id.shareCount);
			holder.imageBackground = (ImageView) convertView
					.findViewById(R.id.imageBackground);
			holder.icon = (CircleImageView) convertView.findViewById(R.id.icon);
			holder.seeCount = (TextView) convertView
					.findViewById(R.id.seeCount);
			holder.parentFarme = (FrameLayout) convertView
					.findViewById(R.id.parentFarme);
			holder.VideoType = (ImageView) convertView
					.findViewById(R.id.VideoType);
			holder.textType = (TextView) convertView
					.findViewById(R.id.textType);
			holder.bottomLinearLayout = (LinearLayout) 
					convertView.findViewById(R.id.bottomLinearLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (sList != null) {
			final Story story = sList.get(position);
			// Records which story this row now shows; each image callback below compares against
			// it.
			holder.story = story;
			holder.name.setText(story.getName());
			if (story.getTime()!= null){
				// Elapsed whole minutes: now minus the stored millisecond time, less a fixed
				// 480000 ms, divided by 60000. Example: a story stored 3,600,000 ms ago gives
				// (3600000 - 480000) / 60000 = 52, which takes the minutes branch.
				Long s = (System.currentTimeMillis()-Long.parseLong(story.getTime())- 480000) /60000;
				String str = "";
				// Each branch picks the largest unit reached, with months as 30 days and years as
				// 365; 129600 minutes is past 43200 but under 525600, so it shows 129600 / 43200 =
				// 3 in the months label. Zero or negative minutes take the first label.
				if(s <= 0){
					str = "刚刚";
				}else if(s < 60){
					str = s + "分钟前";
				}else if(s < 60 * 24){
					str = s / 60 + "小时前";
				}else if(s < 60 * 24 * 30){
					str = s / (60 * 24)+ "天前";
				}else if(s < 60 * 24 * 365){
					str = s / (60 * 24 *30)+ "月前";
				}else {
					str = s / (60 * 24 * 365)+ "年前";
				}
				holder.time.setText(str);
			}else{
				holder.time.setText("");
			}
			// Looked up per bind for this story and the current user; a flag equal to "1" selects
			// the highlighted icon.
			final Hot hot = hotDB.getHotInfo(story.getStoryid(), Constant.getUser().getLinkiid());
			if(hot != null){
				holder.hotCount.setText(hot.getZan());
				holder.shareCount.setText(hot.getShare());
				holder.seeCount.setText(hot.getBrows());
				String isZan = hot.getIsZan();
				if (isZan != null && isZan.equals("1")) {
					holder.hotCount.setCompoundDrawables(likeOnDrawable, null, null,
							null);
				}else {
					holder.hotCount.setCompoundDrawables(likeOffDrawable, null, null,
							null);
				}
				String isShared = hot.getIsShared();
				if ("1".equals(isShared)) {
					holder.shareCount.setCompoundDrawables(shareOnDrawable, null, null,
							null);
				}else{
					holder.shareCount.setCompoundDrawables(shareOffDrawable, null, null,
							null);
				}
			}else{
				// Without a stored record the counters show zero with off icons, which also clears
				// values left by a recycled row.
				holder.hotCount.setText("0");
				holder.shareCount.setText("0");
				holder.seeCount.setText("0");
				holder.hotCount.setCompoundDrawables(likeOffDrawable, null, null, null);
				holder.shareCount.setCompoundDrawables(shareOffDrawable, null, null, null);
			}
			
			// A null or empty title hides the text view so it takes no space.
			if (story.getTitle() != null && !story.getTitle().equals("")) {
				holder.textContext.setText(story.getTitle());
				holder.textContext.setVisibility(View.VISIBLE);
			} else {
				holder.textContext.setText("");
				holder.textContext.setVisibility(View.GONE);
			}
			if(story.getLinkiid() != null && !story.getLinkiid().equals("")){
				// The placeholder is set first so a recycled row does not show the previous
				// author's avatar while this one loads; the URL is ROOTURL plus linkiid plus
				// ".png".
				holder.icon.setImageResource(R.drawable.userhead_n);
				final ViewHolder holder1 = holder;
				ImageLoader.getInstance().loadImage((NetConstant.ROOTURL+story.getLinkiid()+".png").trim(), options, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// The load can finish after the row was rebound to another story; then
						// holder1.story no longer matches and the bitmap is dropped.
						if (holder1.story == story) {
							holder1.icon.setImageBitmap(loadedImage);
						}
					}
				});
			}else{
				holder.icon.setImageResource(R.drawable.userhead_n);
			}

			
			// Media type "0" is handled as a picture from the first media entry, "1" as a video
			// whose shown image is the second entry, and "2" as text.
			if (story.getMediatype().equals("0")) {// 图片
				final String[] strs = story.getMedia();
				// The placeholder stays visible and showPic hidden until the picture arrives.
				holder.imageBackground
						.setImageResource(R.drawable.story_picture_freshening_icon_n);
				holder.showPic.setImageBitmap(null);
				holder.showPic.setVisibility(View.INVISIBLE);
				holder.imageBackground.setVisibility(View.VISIBLE);
				if (strs != null && !strs.equals("") && strs.length >= 1) {
					final ViewHolder holder1 = holder;
					ImageLoader.getInstance().loadImage(strs[0],options, new ImageLoadingListener() {
						@Override
		                public void onLoadingStarted(String imageUri, View view) {
		                }

		                @Override
		                public void onLoadingFailed(String imageUri, View view,
		                        FailReason failReason) {
		                	
		                }

		                @Override
		                public void onLoadingComplete(String imageUri, View view,
		                        Bitmap loadedImage) {
		                	if (holder1.story == story) {
		                		holder1.showPic.setImageBitmap(loadedImage);
		                		holder1.showPic.setVisibility(View.VISIBLE);
		                		holder1.imageBackground.setVisibility(View.GONE);
		                		// Only row 0 reports its picture, after the bitmap is set, handing
		                		// the owner the ImageView and URI; this repeats each time row 0 is
		                		// bound and loads again.
		                		if (position == 0 && mOnFirstItemClickListener != null) {
									mOnFirstItemClickListener.onFirstItemClick("", holder1.showPic, imageUri);
								}
							}
		                }

		                @Override
		                public void onLoadingCancelled(String imageUri, View view) {
		                }
		            });
				}
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
			
					// The 3:4 box is only the starting size. It is replaced below by the size
					// parsed from the media name, when one is parsed.
					params.height = (  width * 3)/4;
					params.width = width;
					String[] strs1;
					int w = 0;
					int h = 0;
					
					// The box size is read from the media name: any of the three root URLs is
					// removed in turn, the rest is split on "h", and with at least three parts the
					// first two become width and height. Example: "640h480hx.jpg" gives w 640, h
					// 480; fewer parts or non-numbers leave both 0.
					String ss = strs != null && strs.length >= 1 ? strs[0] : "";
					System.out.println("ss====="+ss);
					if(ss != null && ss.contains(NetConstant.ROOTURL_OLD)){
						ss = ss.replace(NetConstant.ROOTURL_OLD, "").trim();
					}
					if(ss != null && ss.contains(NetConstant.ROOTURL)){
						ss = ss.replace(NetConstant.ROOTURL, "").trim();
					}
					if(ss != null && ss.contains(NetConstant.ROOTURLTEST)){
						ss = ss.replace(NetConstant.ROOTURLTEST, "").trim();
					}
					strs1 = ss.split("h");
					if (strs1 != null && strs1.length >= 3){
						try {
							w = Integer.parseInt(strs1[0]);
							h = Integer.parseInt(strs1[1]);
						} catch (NumberFormatException e) {
							w = 0;
							h = 0;
							e.printStackTrace();
						}
					}
					// Fits the parsed size into a box no wider than the screen and no taller than
					// 4/3 of its width, dividing both sides by the larger overflow ratio. Example
					// with width 1080: hMax is 1440; w 2160, h 1440 gives ratWidth 2.0 over
					// ratHeight 1.0, so the box becomes 1080 by 720.
					int hMax = (  width * 4)/3;
					if(h > hMax || w > width){
						float ratHeight = (float)h / (float)hMax;
						float ratWidth = (float)w / (float)width;
						if (ratHeight > ratWidth) {
							params.width =(int)(w / ratHeight);
							params.height = hMax;
						}else{
							params.height =(int)(h / ratWidth);
							params.width = width;
						}
					}else if (w != 0 && h != 0){
						params.width = w ;
						params.height = h ;
					}
					params.gravity = Gravity.CENTER; 
			
					holder.showPic.setLayoutParams(params);
					// Hides the video and text markers a recycled row may still show.
					holder.VideoType.setVisibility(View.GONE);
					holder.textType.setVisibility(View.GONE);
			} else if (story.getMediatype().equals("1")) {// 视频
				holder.VideoType.setVisibility(View.VISIBLE);
				holder.VideoType
						.setImageResource(R.drawable.story_video_icon_n);
				holder.textType.setVisibility(View.GONE);
				holder.imageBackground
						.setImageResource(R.drawable.story_video_freshening_icon_n);
				holder.showPic.setImageBitmap(null);
				holder.showPic.setVisibility(View.INVISIBLE);
				holder.imageBackground.setVisibility(View.VISIBLE);
				
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				
				// Video boxes start at the screen width by 3/4 of it; below only the height
				// changes, and the width stays the screen width.
				params.height = (  width * 3)/4;
				params.width = width;
				final String[] strs = story.getMedia();
				if (strs != null && !strs.equals("") && strs.length >= 1) {
					// Only a second media entry supplies a size and an image; with one entry the
					// box keeps the default and the video placeholder stays in view.
					if (strs.length >= 2) {
						String ss = strs[1];
						// Each replace starts again from strs[1], so when more than one root URL
						// matches, only the last removal is kept in ss.
						if(strs[1] != null && strs[1].contains(NetConstant.ROOTURL_OLD)){
							ss = strs[1].replace(NetConstant.ROOTURL_OLD, "").trim();
						}
						if(strs[1] != null && strs[1].contains(NetConstant.ROOTURL)){
							ss = strs[1].replace(NetConstant.ROOTURL, "").trim();
						}
						if(strs[1] != null && strs[1].contains(NetConstant.ROOTURLTEST)){
							ss = strs[1].replace(NetConstant.ROOTURLTEST, "").trim();
						}
						String[] strs1 = ss.split("h");
						int w = 0;
						int h = 0;
						if (strs1 != null && strs1.length >= 3){
							try {
								w = Integer.parseInt(strs1[0]);
								h = Integer.parseInt(strs1[1]);
							} catch (NumberFormatException e) {
								w = 0;
								h = 0;
								e.printStackTrace();
							}
						}
						
						// Scales the parsed height by screen width over parsed width. Example:
						// width 1080, w 540, h 960 gives rat 2.0 and height 1920; w 2160, h 960
						// gives rat 2.0 in the other branch and height 480.
						if (w != 0 && h != 0) {
							if (width >= w) {
								float rat = (float) width / (float)w;
								params.height = (int)(h * rat);
							} else {
								float rat = (float) w / (float)width;
								params.height = (int)(h / rat);
							}
						}

						final ViewHolder holder1 = holder;
						ImageLoader.getInstance().loadImage((strs[1]),options, new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (holder1.story == story) {
									holder1.showPic.setImageBitmap(loadedImage);
									holder1.showPic.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
				holder.showPic.setLayoutParams(params);
			} else if (story.getMediatype().equals("2")) {// 文本
				// Text stories hide every image view and show the story's context in textType.
				holder.showPic.setVisibility(View.GONE);
				holder.VideoType.setVisibility(View.GONE);
				holder.textType.setVisibility(View.VISIBLE);
				holder.textType.setText(story.getContext());
				holder.imageBackground.setVisibility(View.GONE);
			}

			// 跳转页面item的监听
			holder.parentFarme.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   // Listeners are set anew on each bind, so they capture this row's story and
				   // position, not those of the row the view was recycled from.
				   if (mOnItemClickListener != null) {
					   mOnItemClickListener.onItemClick("", story, position);
				   }
			   }
		    });
			
			holder.icon.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   // Calls showLeftView on the shared sliding menu when leftIsNotShowing returns
				   // false, then reports the story to onMyPageClick.
				   if(!Constant.getmSlidingMenu().leftIsNotShowing()){
					   Constant.getmSlidingMenu().showLeftView();
				   }
				   if (mOnItemClickListener != null) {
					   mOnItemClickListener.onMyPageClick("", story);
				   }
			   }
		    });
			
			
			final ViewHolder holder1 = holder;
			holder.hotCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The like flag is re-read from HotDB at tap time, so a second tap sees the
					// "1" written below and only toasts.
					String isZan = hotDB.getIsZan(story.getStoryid(), Constant.getUser().getLinkiid());
					if (isZan != null && isZan.equals("1")) {
						Toast.makeText(context, "不能重复赞", Toast.LENGTH_SHORT).show();
					} else {
						holder1.hotCount.setCompoundDrawables(likeOnDrawable, null, null,
								null);
						// The icon and the local record change at once without waiting for the
						// reply; the request is tagged "9", the code the initdata listener reacts
						// to. The stored count string is incremented, so "5" becomes 6 both on
						// screen and in HotDB.
						hhp.setHot("9",Constant.getUser().getLinkiid(), story.getId(), "0");
						String str = hotDB.getZan(story.getStoryid(), Constant.getUser().getLinkiid());
						int c = Integer.parseInt(str) + 1;
						hotDB.updateZan(story.getStoryid(), "1", c+"", Constant.getUser().getLinkiid());
						holder1.hotCount.setText(c + "");
					}

				}
			});
			holder.shareCount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final AlertDialog dlg1 = new AlertDialog.Builder(context)
							.create();
					dlg1.setCancelable(true);
					dlg1.show();
					Window window1 = dlg1.getWindow();
					window1.setContentView(R.layout.dialog_story_share);
					window1.setWindowAnimations(R.style.menu_animstyle);

					// 设置显示位置
					window1.setGravity(Gravity.BOTTOM);
						
					LinearLayout wxTex = (LinearLayout) window1
							.findViewById(R.id.dialog_weixin);
					LinearLayout pyQuanTex = (LinearLayout) window1
							.findViewById(R.id.dialog_pyQuan);
					TextView cancelTex = (TextView) window1
							.findViewById(R.id.dialog_cancel);

					// The two share options differ only in the int passed to wechatShareUrl, 0 or
					// 1; each also stores the story id in Constant and closes the dialog.
					wxTex.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							WXTookit.wechatShareUrl(wxApi, context, 0, story);
							Constant.setStoryID(story.getId());
							dlg1.dismiss();
						}

					});
					pyQuanTex.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							WXTookit.wechatShareUrl(wxApi, context, 1, story);
							Constant.setStoryID(story.getId());
							dlg1.dismiss();
						}

					});
					cancelTex.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dlg1.dismiss();
						}
					});
				}
			});
		}

		return convertView;
	}

	/**
	 * story holds the Story last bound to the row and is the staleness check for asynchronous
	 * image loads.
	 */
	static class ViewHolder {
		ImageView showPic;
		TextView name;
		TextView time;
		TextView textContext;
		TextView hotCount;
		TextView shareCount;
		TextView seeCount;
		CircleImageView icon;
		FrameLayout parentFarme;
		ImageView VideoType;
		TextView textType;
		ImageView imageBackground;
		LinearLayout bottomLinearLayout;
		Story story;
	}

	public void destroy() {
	}

	/**
	 * Formats a millisecond timestamp as year-month-day hours:minutes in the device's default time
	 * zone.
	 */
	public static String getDateToString(long milSecond) {
		java.util.Date date = new java.util.Date(milSecond);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(date);
	}
	
	/**
	 * Runs from the constructor once context is set.
	 */
	public void initdata() {
		mSharedPreferences = context.getSharedPreferences("pelrira", Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		
		// setCompoundDrawables draws a drawable within its bounds, so each icon gets bounds of its
		// minimum size here; with empty bounds it would not show.
		likeOnDrawable = context.getResources().getDrawable(R.drawable.story_like_btn_a);
		likeOnDrawable.setBounds(0, 0, likeOnDrawable.getMinimumWidth(),
				likeOnDrawable.getMinimumHeight());
		likeOffDrawable = context.getResources().getDrawable(R.drawable.story_like_btn_n);
		likeOffDrawable.setBounds(0, 0, likeOffDrawable.getMinimumWidth(),
				likeOffDrawable.getMinimumHeight());
		shareOnDrawable = context.getResources().getDrawable(R.drawable.story_share_btn_p);
		shareOnDrawable.setBounds(0, 0, shareOnDrawable.getMinimumWidth(),
				shareOnDrawable.getMinimumHeight());
		shareOffDrawable = context.getResources().getDrawable(R.drawable.story_share_btn_n);
		shareOffDrawable.setBounds(0, 0, shareOffDrawable.getMinimumWidth(),
				shareOffDrawable.getMinimumHeight());
		
		hhp = new HttpHelper(context);
		hhp.setOnNetListener(new HttpHelper.onNetListener() {
			@Override
			public void onSuccess(String code, String body) {
				
				// Only replies with code "9", the like request, act: success posts message 1,
				// failure posts message 2 carrying the text, and onError does nothing.
				if (code.equals("9")) {
					handler.sendEmptyMessage(1);
				}
			}

			// 错误
			@Override
			public void onNetFailure(String code, String msg) {
				if (code.equals("9")) {
					handler.obtainMessage(2, msg).sendToTarget();
				}
			}

			// 异常
			@Override
			public void onError(String code, String msg) {
				if (code.equals("9")) {
				}
			}
		});
		
	}

	 /*
     * 点击事件   
     */ 

    public interface onItemClickListener {
    	/**
    	 * Called when a row is tapped, with an empty tag and the row's story and position.
    	 */
    	void onItemClick(String tag, Story story, int position);
    	/**
    	 * Called after an avatar tap, with the row's story.
    	 */
    	void onMyPageClick(String tag, Story story);
    }
    public interface onFirstItemClickListener {
    	/**
    	 * Called each time row 0's picture finishes loading, with its ImageView and image URI.
    	 */
    	void onFirstItemClick(String tag, ImageView imageView, String imageUri);
    }
    
    public void setOnItemClickListener(onItemClickListener l) {
        mOnItemClickListener = l;
    }
    
    public void setOnFirstItemClickListener(onFirstItemClickListener l) {
        mOnFirstItemClickListener = l;
    }
}
