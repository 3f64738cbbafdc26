/*
 * Shows a five-page swipeable image carousel with a row of indicator dots before login, or jumps
 * straight to SlidingActivity when the id stored in preferences matches a saved user row. onCreate
 * builds five identical image pages with bundled drawables, attaches the adapter, adds one dot per
 * page, then asks the server for welcome picture URLs. A success response with request code "21"
 * replaces piclist, saves it to preferences and loads page 0's remote image. Pages 1-4 get their
 * remote image only when selected, through a handler message whose code is the page index. The
 * activity registers with ScreenManager on create and removes itself on destroy.
 */
package com.pelrira;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvafen.activity.login.LoginActivity;
import com.belvafen.activity.login.ScreenManager;
import com.belvafen.db.HotDB;
import com.belvafen.db.UserDB;
import com.belvafen.eneity.User;
import com.belvafen.net.HttpHelper;
import com.belvafen.net.NetConstant;
import com.belvafen.test.Constant;
import com.belvafen.test.JSONParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class PropagandaActivity extends Activity {
	private ViewPager viewPager;
	private View view1,view2,view3,view4,view5;
	private ImageView img1,img2,img3,img4,img5;
	/**
	 * Pages in pager order; reassigned in onCreate before the adapter is set, and its size also
	 * fixes how many dots initImageList creates.
	 */
	private ArrayList<View> pageList = new ArrayList<View>();
	private LinearLayout dotLinearLayout;
	private ImageView centerImg;
	private TextView centerText;
	
	private Context context;
	private HotDB hotDB;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;
	private Cursor mCursor;
	private UserDB mUserDB;
	private HttpHelper hhp;
	private DisplayImageOptions options;
	/**
	 * One dot per page at the same index as pageList, which setDotChange relies on.
	 */
	private ArrayList<ImageView> dotImageList = new ArrayList<ImageView>();
	/**
	 * Remote picture URLs where index i belongs to page i; empty until the server answers, so
	 * handler messages sent before then change nothing.
	 */
	private List<String> piclist = new ArrayList<String>();
	
	/**
	 * Message code is a page index from 0 to 4. Each case loads the piclist entry at that index
	 * into the matching ImageView, returning early when the list is too short or the entry is null
	 * or empty, so the bundled drawable stays. With three URLs, selecting the fourth page sends 3,
	 * size 3 <= 3 fails the check, and the local image is kept.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (PropagandaActivity.this.piclist == null || PropagandaActivity.this.piclist.size() == 0 || PropagandaActivity.this.piclist.get(0)==null || PropagandaActivity.this.piclist.get(0).equals("")) {
					return;
				}
				String url = PropagandaActivity.this.piclist.get(0);

				// Loads asynchronously using the cached options; the page image changes only in
				// onLoadingComplete, so a failed load leaves the drawable in place.
				ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {

					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						img1.setImageBitmap(loadedImage);
					}
				});
				break;
			case 1:
				if (PropagandaActivity.this.piclist == null || PropagandaActivity.this.piclist.size() <= 1 || PropagandaActivity.this.piclist.get(1) == null || PropagandaActivity.this.piclist.get(1).equals("")) {
					return;
				}
				String url2 = PropagandaActivity.this.piclist.get(1);

				ImageLoader.getInstance().loadImage(url2, options, new SimpleImageLoadingListener() {

					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						img2.setImageBitmap(loadedImage);
					}
				});
				break;
			case 2:
				if (PropagandaActivity.this.piclist == null || PropagandaActivity.this.piclist.size() <= 2 || PropagandaActivity.this.piclist.get(2) == null || PropagandaActivity.this.piclist.get(2).equals("")) {
					return;
				}
				String url3 = PropagandaActivity.this.piclist.get(2);

				ImageLoader.getInstance().loadImage(url3, options, new SimpleImageLoadingListener() {

					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						img3.setImageBitmap(loadedImage);
					}
				});
				break;
			case 3:
				if (PropagandaActivity.this.piclist == null || PropagandaActivity.this.piclist.size() <= 3 || PropagandaActivity.this.piclist.get(3) == null || PropagandaActivity.this.piclist.get(3).equals("")) {
					return;
				}
				String url4 = PropagandaActivity.this.piclist.get(3);
				
				ImageLoader.getInstance().loadImage(url4, options, new SimpleImageLoadingListener() {
					
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						img4.setImageBitmap(loadedImage);
					}
				});
				break;
			case 4:
				if (PropagandaActivity.this.piclist == null || PropagandaActivity.this.piclist.size() <= 4 || PropagandaActivity.this.piclist.get(4) == null || PropagandaActivity.this.piclist.get(4).equals("")) {
					return;
				}
				String url5 = PropagandaActivity.this.piclist.get(4);
				
				ImageLoader.getInstance().loadImage(url5, options, new SimpleImageLoadingListener() {
					
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						img5.setImageBitmap(loadedImage);
					}
				});
				break;
			}
		}
	};
	
	/**
	 * Hands out the prebuilt page views themselves as page keys, which is why isViewFromObject
	 * compares by identity.
	 */
	PagerAdapter mPagerAdapter = new PagerAdapter() { //定义适配器
		@Override
		public int getCount() {
			return pageList.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageList.get(position));
        }
       
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageList.get(position));
            return pageList.get(position);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lookups that follow need viewpager, dotLinearLayout, centerImg and centerText in
		// this layout.
		setContentView(R.layout.activity_login_propaganda);
		ScreenManager.addActivity(PropagandaActivity.this);
		
		// The same preferences file holds "linkiid" read by AutoLogon and "pics" written by
		// savePicString.
		mSharedPreferences = getSharedPreferences("pelrira", Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		context = PropagandaActivity.this;
		
		initTitle();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		dotLinearLayout = (LinearLayout) findViewById(R.id.dotLinearLayout);
		// RGB_565 stores two bytes per pixel, half of ARGB_8888, for these full-screen images.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		LayoutInflater inflater = getLayoutInflater();
		// Each page inflates its own copy with no parent so every view is distinct and can be
		// added to the pager on its own; the shared id img is then looked up per page.
		view1 = inflater.inflate(R.layout.fragment_image, null);
		view2 = inflater.inflate(R.layout.fragment_image, null);
		view3 = inflater.inflate(R.layout.fragment_image, null);
		view4 = inflater.inflate(R.layout.fragment_image, null);
		view5 = inflater.inflate(R.layout.fragment_image, null);
		
		img1 = (ImageView) view1.findViewById(R.id.img);
		img1.setImageResource(R.drawable.login_info_pic_1);
		img2 = (ImageView) view2.findViewById(R.id.img);
		img2.setImageResource(R.drawable.login_info_pic_2);
		img3 = (ImageView) view3.findViewById(R.id.img);
		img3.setImageResource(R.drawable.login_info_pic_3);
		img4 = (ImageView) view4.findViewById(R.id.img);
		img4.setImageResource(R.drawable.login_info_pic_4);
		img5 = (ImageView) view5.findViewById(R.id.img);
		img5.setImageResource(R.drawable.login_info_pic_5);
		
		pageList = new ArrayList<View>();
		pageList.add(view1);
		pageList.add(view2);
		pageList.add(view3);
		pageList.add(view4);
		pageList.add(view5);
		// Set after pageList is filled so getCount returns 5 from the first layout pass.
		viewPager.setAdapter(mPagerAdapter);
		
		// Must follow the page list because it creates one dot per page; initpic then sends the
		// picture request.
		initImageList();
		initpic();
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				PropagandaActivity.this.setDotChange(position);
				// Passing the position as the message code is the only path by which pages other
				// than the first receive a remote image.
				PropagandaActivity.this.handler.sendEmptyMessage(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		// Runs after the carousel is built and the request sent; on a match this activity
		// finishes, so the carousel is never seen.
		if (AutoLogon()) {
			startActivity(new Intent(this, SlidingActivity.class));
			this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			this.finish();
		}
	}
	
	/**
	 * Returns true only when preferences hold a non-empty "linkiid" equal to the linkiid column of
	 * some row from UserDB.select(). The first matching row is copied into a User and published
	 * with Constant.setUser, and the scan stops there. The cursor and database are kept in fields
	 * so onDestroy can close them.
	 */
	private boolean AutoLogon() {
		String linkiid = mSharedPreferences.getString("linkiid", "");
		boolean flag = false;
		mUserDB = new UserDB(this);
		mCursor = mUserDB.select();
		if (linkiid == null||linkiid.equals("")) {
			return flag;
		}
		while(mCursor.moveToNext()) {
			if (linkiid.equals(mCursor.getString(mCursor.getColumnIndex("linkiid")))) {
				flag = true;
				
				User u = new User();
				u.setLinkiid(mCursor.getString(mCursor.getColumnIndex("linkiid")));
				u.setNickname(mCursor.getString(mCursor.getColumnIndex("nickname")));
				u.setSex(mCursor.getString(mCursor.getColumnIndex("sex")));
				u.setIcon(mCursor.getString(mCursor.getColumnIndex("icon")));
				u.setSource(mCursor.getString(mCursor.getColumnIndex("source")));
				u.setPass(mCursor.getString(mCursor.getColumnIndex("pass")));
				u.setTel(mCursor.getString(mCursor.getColumnIndex("tel")));
				u.setAccess_token(mCursor.getString(mCursor.getColumnIndex("access_token")));
				u.setCode(mCursor.getString(mCursor.getColumnIndex("code")));
				u.setState(mCursor.getString(mCursor.getColumnIndex("state")));
				u.setLang(mCursor.getString(mCursor.getColumnIndex("lang")));
				u.setCountry(mCursor.getString(mCursor.getColumnIndex("country")));
				u.setOpenid(mCursor.getString(mCursor.getColumnIndex("openid")));
				u.setUnionid(mCursor.getString(mCursor.getColumnIndex("unionid")));
				Constant.setUser(u);
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Adds one dot per page to dotLinearLayout with the first shown as active, each wrapped in
	 * content with 10px margins and centered, and records each dot in dotImageList.
	 */
	private void initImageList() {
		for (int i=0; i<pageList.size(); i++) {
			ImageView im = new ImageView(this);
			if (i==0) {
				im.setImageResource(R.drawable.page_info_icon_a);
			} else {
				im.setImageResource(R.drawable.page_info_icon_n);
			}
			dotLinearLayout.addView(im);
			LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imagebtn_params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			imagebtn_params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			imagebtn_params.setMargins(10, 10, 10, 10);
			imagebtn_params.gravity = Gravity.CENTER;
			im.setLayoutParams(imagebtn_params);
			dotImageList.add(im);
		}
	}
	
	/**
	 * Gathers app version, device model, "android", OS release, device id and resolution as
	 * height*width (a 1080x1920 portrait screen gives "1920*1080"), then sends them with request
	 * code "21".
	 */
	public void initpic() {
		hotDB = HotDB.getInstance(context);
		this.hhp = new HttpHelper(this.context);
        String version =getAppVersionName(this);
        String mobile=android.os.Build.MODEL;
        String ostype="android";
        String osversion = android.os.Build.VERSION.RELEASE;
        String mobileid = getIMEI();
        
        WindowManager windowManager = getWindowManager();  
        Display display = windowManager.getDefaultDisplay();  
        int screenWidth = display.getWidth();  
        int screenHeight = display.getHeight();  
        String resolution=Integer.toString(screenHeight) + "*" +Integer.toString(screenWidth);
         
        hhp.setOnNetListener(new HttpHelper.onNetListener() {
            public void onSuccess(String requestcode, String json) {
	            // Only code "21" is handled; failures and errors are ignored, so the bundled
	            // drawables stay.
	            if (requestcode.equals("21")) {
					// piclist is replaced before saving and before message 0, so both the save and
					// page 0's load use the new list, as do later page selections.
					piclist = JSONParser.getWelcomePicJson(json);
					savePicString();
					handler.sendEmptyMessage(0);
            	}
            }
            public void onNetFailure(String requestcode, String error) {}
			public void onError(String requestcode, String error) {}
        });
		this.hhp.WelcomePic("21",version,mobile,ostype,osversion,mobileid,resolution);
	}	
	
	/**
	 * Its value is sent as mobileid in the picture request.
	 */
	private String getIMEI() {
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
		return TelephonyMgr.getDeviceId();
	}
	
	/**
	 * Strips NetConstant.ROOTURL from each URL and joins them with commas under "pics":
	 * ROOTURL+"a.jpg" and ROOTURL+"b.jpg" give "a.jpg,b.jpg".
	 */
	private void savePicString() {
		String picString = "";
		for (int i=0; i<piclist.size(); i++) {
			String s = piclist.get(i);
			s = s.replace(NetConstant.ROOTURL, "");
			if (i<piclist.size()-1) {
				picString += (s + ",".trim());
			} else {
				picString += s.trim();
			}
			// Written after each entry, so the final value holds the whole list; an empty list
			// writes nothing.
			editor.putString("pics", picString);
			editor.commit();
		}
	}
	
	/**
	 * Marks dot j active and every other dot inactive; a j outside the list leaves all of them
	 * inactive.
	 */
	private void setDotChange(int j) {
		for (int i=0; i<dotImageList.size(); i++) {
			ImageView im = dotImageList.get(i);
			if (i==j) {
				im.setImageResource(R.drawable.page_info_icon_a);
			} else {
				im.setImageResource(R.drawable.page_info_icon_n);
			}
		}
	}
	
	/**
	 * Replaces the title text with the logo image.
	 */
	public void initTitle() {
		centerImg = (ImageView) findViewById(R.id.centerImg);
		centerText = (TextView) findViewById(R.id.centerText);
		centerText.setVisibility(View.GONE);
		centerImg.setImageResource(R.drawable.title_logo);
		centerImg.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Public with a single View parameter, the signature android:onClick needs. This activity
	 * stays open, so Back returns to the carousel.
	 */
	public void goToLogin(View v) {
		startActivity(new Intent(this, LoginActivity.class));
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Returns the package versionName, or "" when it is empty or the lookup throws.
	 */
	private String getAppVersionName(Context context) {
        String versionName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
	        versionName = packageInfo.versionName;
	        if (TextUtils.isEmpty(versionName)) {
				versionName = "";
			}                                
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
    }
	
    @Override
    protected void onDestroy() {
    	// Closes the cursor and database that AutoLogon opened.
    	if(mCursor != null) {
    		mCursor.close();
    	}
		if(mUserDB != null) {
			mUserDB.close();
		}
    	super.onDestroy();
    	// Pairs with ScreenManager.addActivity in onCreate.
    	ScreenManager.removeActivity(this);
    }
}
