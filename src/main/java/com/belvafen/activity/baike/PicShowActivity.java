/*
 * Full-screen viewer for a record's images, opened with the record under "baike" and a start index
 * under "position". onCreate sets the image folder from the record id, builds one placeholder page
 * per image, loads the start image, shows it and draws a row of dot indicators. Selecting a page
 * moves the active dot and loads that page's image. A tap that moves no more than 5dp on any page,
 * onClose, or the back key finishes the activity with the same animation.
 */
package com.belvafen.activity.baike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvafen.eneity.baike;
import com.pelrira.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class PicShowActivity extends Activity {

	private ViewPager viewpager;

	private ArrayList<ImageView> pageList = new ArrayList<ImageView>();

	private int width;

	private int currentImg = 0;
	private baike baikeDetail = null;

	private LinearLayout dotLinearLayout;

	private String UrlHead = "http://www.petdata.example/petdog/";

	private ArrayList<ImageView> dotImageList = new ArrayList<ImageView>();
	
	/**
	 * Where the current touch began; it is shared by all pages, as is isClose.
	 */
	private PointF startPoint = new PointF();
	
	/**
	 * True while the current touch still counts as a tap; cleared once the touch moves more than
	 * 5dp from startPoint.
	 */
	private boolean isClose;

	PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return pageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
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
		setContentView(R.layout.activity_baike_picshow);
		Intent i = getIntent();
		baikeDetail = (baike) i.getSerializableExtra("baike");
		if (baikeDetail != null) {
			// Images live in a folder named after the record id, so id X and image Y give
			// ".../X/Y.jpg". Without a record, the default prefix stays and initViewPage does
			// nothing.
			UrlHead = "http://www.petdata.example/petdog/" + baikeDetail.getId() + "/";
		}
		// Defaults to 0 when the extra is absent.
		this.currentImg = i.getIntExtra("position", 0);
		initView();
		initViewPage();
	}

	private void initView() {
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		dotLinearLayout = (LinearLayout) findViewById(R.id.dotLinearLayout);
	}

	/**
	 * Pages must exist before loadViewPage, which writes into pageList by index. The adapter must
	 * be set before setCurrentItem. The dots are built after the pages because their count is
	 * taken from pageList.
	 */
	public void initViewPage() {
		if (baikeDetail != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			width = wm.getDefaultDisplay().getWidth();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			viewpager.setLayoutParams(params);
			for (int i = 0; i < baikeDetail.getImages().size(); i++) {
				addImageView(UrlHead+baikeDetail.getImages().get(i)+".jpg");
			}
			loadViewPage(this.currentImg);
			viewpager.setAdapter(mPagerAdapter);
			viewpager.setCurrentItem(this.currentImg);
			initImageList(this.currentImg);

			viewpager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							setDotChange(position);
							loadViewPage(position);
						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});

		}
	}

	public void addImageView(String url) {
		ImageView im = new ImageView(this);
		im.setImageResource(R.drawable.story_picture_freshening_icon_n);
		// Being clickable makes the view consume ACTION_DOWN, so this listener goes on to receive
		// the MOVE and UP events of the same touch; returning false leaves that default handling
		// in place.
		im.setClickable(true);
		// a tap without noticeable movement closes the viewer
		im.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isClose = true;
					startPoint.set(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					// Once either axis drifts past 5dp, the touch is a drag rather than a tap.
					// When the pager takes over a swipe, the page gets ACTION_CANCEL instead of
					// ACTION_UP, so a swipe does not close the viewer.
					if (Math.abs(event.getX()-startPoint.x) > DensityUtil.dip2px(getBaseContext(), 5)
							||Math.abs(event.getY()-startPoint.y) > DensityUtil.dip2px(getBaseContext(), 5))
						isClose = false;
					break;
				case MotionEvent.ACTION_UP:
					if (isClose) {
						PicShowActivity.this.finish();
						overridePendingTransition(0, R.anim.scale_out);
					}
					break;
				}
				return false;
			}
		});
		pageList.add(im);
	}

	/**
	 * Adds one dot per page to dotLinearLayout, the selected one with the active drawable and each
	 * with 10px margins. The dots are kept in dotImageList so setDotChange can restyle them by
	 * index.
	 */
	private void initImageList(int selected) {
		dotImageList.clear();
		for (int i = 0; i < pageList.size(); i++) {
			ImageView im = new ImageView(this);
			if (i == selected)
				im.setImageResource(R.drawable.page_info_icon_a);
			else
				im.setImageResource(R.drawable.page_info_icon_n);
			dotLinearLayout.addView(im);
			LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			imagebtn_params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			imagebtn_params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			imagebtn_params.setMargins(10, 10, 10, 10);
			imagebtn_params.gravity = Gravity.CENTER;
			im.setLayoutParams(imagebtn_params);

			dotImageList.add(im);
		}
	}

	/**
	 * Restyles every dot so that only the one at the selected index is active.
	 */
	private void setDotChange(int selected) {
		for (int i = 0; i < dotImageList.size(); i++) {
			ImageView im = dotImageList.get(i);
			if (i == selected)
				im.setImageResource(R.drawable.page_info_icon_a);
			else
				im.setImageResource(R.drawable.page_info_icon_n);
		}
	}

	/**
	 * Fetches image i and puts the bitmap on page i when loading is done; results are cached in
	 * memory and on disk at two bytes per pixel. It needs baikeDetail to be set, and it is only
	 * reached through initViewPage, which checks for null.
	 */
	private void loadViewPage(final int i) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().loadImage(
				UrlHead+baikeDetail.getImages().get(i)+".jpg",
				options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						pageList.get(i).setImageBitmap(loadedImage);
					}
				});
	}
	
	public void onClose(View v) {
		this.finish();
		overridePendingTransition(0, R.anim.scale_out);
	}
	
	@Override
	public void onBackPressed() {
		// Passes null because onClose does not read its view.
		onClose(null);
	}
}
