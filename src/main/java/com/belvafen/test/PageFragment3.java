/*
 * Shows a five-page image carousel with a row of dot indicators, plus a button that opens the
 * store screen. The first onCreateView inflates the layout, builds five pages that start with the
 * shop drawable, adds one dot per page, and starts a shop request by posting message 2 to the
 * handler. When the request with code "22" succeeds and parses, the Products result is kept and
 * message 1 loads page 0's image; after that, each page swipe moves the active dot and loads that
 * page's image. The store button passes the product's store URL to StoreActivity, or shows a
 * single network-error dialog when no network is available.
 */
package com.belvafen.test;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvafen.eneity.Products;
import com.belvafen.net.HttpHelper;
import com.pelrira.R;
import com.pelrira.StoreActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Suppressed because the constructor the app uses takes a Context; the one without arguments is
 * for a fragment the system restores, which takes its activity as the context.
 */
@SuppressLint("ValidFragment")
public class PageFragment3 extends Fragment {

	private ViewPager viewPager;

	private LinearLayout dotLinearLayout;

	private ArrayList<View> pageList = new ArrayList<View>();

	private ArrayList<ImageView> dotImageList = new ArrayList<ImageView>();

	/**
	 * Holds the five page ImageViews in page order; loadViewPage indexes it by page position.
	 */
	private ArrayList<ImageView> ImageList = new ArrayList<ImageView>();

	private View rootView;

	private Button storeButton;

	/**
	 * Set by the one-argument constructor, then overwritten with the activity on the first
	 * onCreateView.
	 */
	private Context context;

	@SuppressLint("ValidFragment")
	public PageFragment3(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Used when the system recreates the fragment; context stays null until onCreateView assigns
	 * the activity.
	 */
	public PageFragment3() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			// Reached only while rootView is null; later calls reuse rootView, so initViews and
			// the shop request run once per fragment instance.
			context = getActivity();
			rootView = inflater.inflate(R.layout.fragment_shop, null);
			initViews(rootView, inflater);
		}
		return rootView;
	}

	private void initViews(View view, LayoutInflater inflater) {
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		dotLinearLayout = (LinearLayout) view
				.findViewById(R.id.dotLinearLayout);

		storeButton = (Button) view.findViewById(R.id.storeButton);

		// Five inflations of the same layout, one per page; each page's ImageView has the same id
		// but sits in its own view tree.
		View view1 = inflater.inflate(R.layout.fragment_image, null);
		View view2 = inflater.inflate(R.layout.fragment_image, null);
		View view3 = inflater.inflate(R.layout.fragment_image, null);
		View view4 = inflater.inflate(R.layout.fragment_image, null);
		View view5 = inflater.inflate(R.layout.fragment_image, null);

		img1 = (ImageView) view1.findViewById(R.id.img);
		img1.setImageResource(R.drawable.shop);
		img2 = (ImageView) view2.findViewById(R.id.img);
		img2.setImageResource(R.drawable.shop);
		img3 = (ImageView) view3.findViewById(R.id.img);
		img3.setImageResource(R.drawable.shop);
		img4 = (ImageView) view4.findViewById(R.id.img);
		img4.setImageResource(R.drawable.shop);
		img5 = (ImageView) view5.findViewById(R.id.img);
		img5.setImageResource(R.drawable.shop);

		ImageList.add(img1);
		ImageList.add(img2);
		ImageList.add(img3);
		ImageList.add(img4);
		ImageList.add(img5);

		// Replaced before setAdapter runs below, so the adapter's first getCount already sees all
		// five pages.
		pageList = new ArrayList<View>();

		pageList.add(view1);
		pageList.add(view2);
		pageList.add(view3);
		pageList.add(view4);
		pageList.add(view5);

		viewPager.setAdapter(mPagerAdapter);

		// initImageList makes one dot per entry in pageList, so pageList has to be filled before
		// this call.
		initImageList();

		initdata();

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// position runs from 0 to 4 and picks both the active dot and the image to load.
				setDotChange(position);

				// 加载数据
				loadViewPage(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		storeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the SlidingMenu stored in Constant; when leftIsNotShowing returns false,
				// showLeftView is called before anything else happens.
				if (!Constant.getmSlidingMenu().leftIsNotShowing()) {
					Constant.getmSlidingMenu().showLeftView();
				}
				if (!HttpHelper.isNetworkAvailable(context)) {
					showDialog();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, StoreActivity.class);
					// Until products is set, the intent carries no extras, so StoreActivity
					// receives no storeurl key.
					if (products != null) {
						Bundle bundle = new Bundle();

						if (products != null) {
							bundle.putString("storeurl", products.getStoreurl());
						} else {
							bundle.putString("storeurl", "");
						}
						intent.putExtras(bundle);
					}

					startActivity(intent);

					// Applies the slide-in animation to the activity transition just started.
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}

	/**
	 * Created in initdata before message 2 is sent, so the handler's getShop call always finds it
	 * assigned.
	 */
	private HttpHelper hhp;

	ImageView img1;
	ImageView img2;
	ImageView img3;
	ImageView img4;
	ImageView img5;

	/**
	 * Stays null until a code-22 response parses; the store button and loadViewPage both check it
	 * before using it.
	 */
	private Products products = null;

	/**
	 * Registers the listener before posting message 2, so the request made from handleMessage
	 * already has its callbacks in place; each callback acts only for code "22", the code getShop
	 * is called with.
	 */
	public void initdata() {
		hhp = new HttpHelper(context);
		hhp.setOnNetListener(new HttpHelper.onNetListener() {

			@Override
			public void onSuccess(String code, String json) {
				if (code.equals("22")) {
					// A null parse result also overwrites any earlier products.
					products = JSONParser.getProductJson(json);

					if (products != null) {

						// Page 0 is already showing and no page-change event fires for it, so
						// message 1 has the handler call loadViewPage(0).
						h.sendEmptyMessage(1);
					}

				}

			}

			@Override
			public void onNetFailure(String code, String error) {
				if (code.equals("22")) {

					// A failure is shown as a short toast with the error text, while onError for
					// the same code shows nothing.
					Toast.makeText(context, error, Toast.LENGTH_SHORT).show();

				}

			}

			@Override
			public void onError(String code, String error) {
				if (code.equals("22")) {

				}
			}
		});
		// The request is sent through the handler instead of calling getShop here, so it runs on a
		// later pass of the handler's looper.
		h.sendEmptyMessage(2);

	}

	/**
	 * Starts an asynchronous load of the i-th product URL with memory and disk caching and 16-bit
	 * RGB_565 bitmaps; each call starts a new load, so revisiting a page loads it again. For
	 * example, with three URLs, pages 0 to 2 get images and page 3 is skipped because 3 is not
	 * less than 3.
	 */
	private void loadViewPage(int i) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();// 设置下载的图片是否缓存在内存中

		if (products != null) {

			// i indexes both the URL list and ImageList; a page past the URL list keeps the shop
			// drawable.
			if (products.getImages() != null && i < products.getImages().size()) {
				ImageLoader.getInstance().loadImage(
						products.getImages().get(i),
						options,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								// The bitmap goes into page i's ImageView whenever the load
								// completes, even if the user has swiped to another page by then.
								ImageList.get(i).setImageBitmap(loadedImage);
							}
						});
			}

		}

	}

	/**
	 * Created on the thread that constructs the fragment; message 1 shows page 0's image and
	 * message 2 starts the shop request with code "22".
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				loadViewPage(0);

				break;
			case 2:
				hhp.getShop("22");
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Serves the prebuilt views from pageList instead of creating new ones; instantiateItem
	 * returns the view itself, which is why isViewFromObject compares by identity.
	 */
	PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {

			return pageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		// Removes the page's view from the pager but keeps it in pageList, so it can be added
		// again when the user swipes back.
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

	/**
	 * Builds one dot per page with 10-pixel margins, the first one active to match page 0. It
	 * clears dotImageList but not dotLinearLayout, and it is called once, from initViews.
	 */
	private void initImageList() {
		dotImageList.clear();
		for (int i = 0; i < pageList.size(); i++) {
			ImageView im = new ImageView(context);

			if (i == 0) {
				im.setImageResource(R.drawable.page_info_icon_a);
			} else {
				im.setImageResource(R.drawable.page_info_icon_n);
			}

			dotLinearLayout.addView(im);
			LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			imagebtn_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			imagebtn_params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

			imagebtn_params.setMargins(10, 10, 10, 10);
			imagebtn_params.gravity = Gravity.CENTER;
			im.setLayoutParams(imagebtn_params);

			dotImageList.add(im);
		}

	}

	/**
	 * 设置点的改变
	 * 
	 * @param j
	 *            当前位置
	 */
	private void setDotChange(int j) {
		// Only the dot at index j is marked active; a j outside 0 to 4 leaves every dot inactive.
		for (int i = 0; i < dotImageList.size(); i++) {
			ImageView im = dotImageList.get(i);

			if (i == j) {
				im.setImageResource(R.drawable.page_info_icon_a);
			} else {
				im.setImageResource(R.drawable.page_info_icon_n);
			}
		}

	}

	/**
	 * Stops a second tap from opening another dialog while one is showing; only the cancel view
	 * clears it.
	 */
	private boolean isNetFailShowing = false;
	private AlertDialog dlg2;

	// 显示网络连接异常的对话框
	public void showDialog() {

		if (!isNetFailShowing) {
			if (dlg2 == null) {
				// The dialog is built once and reused on later failures.
				dlg2 = new AlertDialog.Builder(context).create();
			}
			isNetFailShowing = true;
			// Not cancelable, so the cancel view is the only way to close the dialog and reset
			// isNetFailShowing.
			dlg2.setCancelable(false);

			dlg2.show();
			// The custom layout is set after show(), once the AlertDialog has built its own
			// content, so this layout replaces that content instead of being replaced by it.
			Window window = dlg2.getWindow();
			window.setContentView(R.layout.dialog_story_info);

			TextView dialog_cancel = (TextView) window
					.findViewById(R.id.dialog_cancel);

			TextView dialog_context = (TextView) window
					.findViewById(R.id.dialog_context);
			// Fills the dialog's text view with the network-error message.
			dialog_context.setText("网络连接异常");
			dialog_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg2.dismiss();
					isNetFailShowing = false;
				}
			});
		}
	}

}
