/*
 * Hosts the main screen: a title bar over a pager of four page fragments. The pager changes page
 * only through setCurrentPage, because its touch listener consumes every event. setCurrentPage
 * resets all four tab icons, highlights the chosen one, sets the title, and shows the right button
 * only for page 1. The left area opens the sliding menu. onCreateView calls initTitle before
 * findViewById, because page2 receives rightImg. It calls findViewById before initEvent, which
 * uses mPager and topLayout.
 */
package com.belvafen.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvafen.test.Constant;
import com.belvafen.test.PageFragment1;
import com.belvafen.test.PageFragment2;
import com.belvafen.test.PageFragment3;
import com.belvafen.test.PageFragment4;
import com.belvafen.view.CustomViewPager;
import com.belvafen.view.SlidingMenu;
import com.pelrira.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ViewPageFragment extends Fragment {

	private CustomViewPager mPager;
	private TextView centerText;
	private LinearLayout leftLinear;
	private ImageView leftImg, rightImg, tab1, tab2, tab3, tab4;
	private MyAdapter mAdapter;
	/**
	 * Filled once with the four pages. MyAdapter reads its count and items from this list.
	 */
	private ArrayList<Fragment> pagerItemList = new ArrayList<Fragment>();
	PageFragment2 page2;
	PageFragment4 page4;
	PageFragment3 page3;
	PageFragment1 page1;
	private MyPageChangeListener myPageChangeListener;
	SlidingMenu mSlidingMenu;
	private Context context;
	private LinearLayout topLayout;
	@SuppressLint("ValidFragment")
	public ViewPageFragment(Context context,SlidingMenu mSlidingMenu) {
		this.mSlidingMenu = mSlidingMenu;
		this.context=context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.fragment_viewpager, null);
		initTitle(mView);
		findViewById(mView);
		initEvent();
		return mView;
	}

	public void initTitle(View mView) {
		leftImg = (ImageView) mView.findViewById(R.id.leftImg);
		centerText = (TextView) mView.findViewById(R.id.centerText);
		rightImg = (ImageView) mView.findViewById(R.id.rightImg);
		leftLinear = (LinearLayout) mView.findViewById(R.id.leftLinear);
		// This is the same title that case 0 of setCurrentPage sets, matching currentView's
		// starting value of 0.
		centerText.setText("宠聊");
		leftImg.setImageResource(R.drawable.navigationbar_person_icon_n);
		rightImg.setImageResource(R.drawable.story_camera_btn_normal);
		leftImg.setVisibility(View.VISIBLE);
		leftLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					mSlidingMenu.showLeftView();
			}
		});
	}

	public void findViewById(View mView) {
		topLayout=(LinearLayout) mView.findViewById(R.id.topLayout);
		mPager = (CustomViewPager) mView.findViewById(R.id.pager);
		tab1 = (ImageView) mView.findViewById(R.id.tab1);
		tab2 = (ImageView) mView.findViewById(R.id.tab2);
		tab3 = (ImageView) mView.findViewById(R.id.tab3);
		tab4 = (ImageView) mView.findViewById(R.id.tab4);
		
		// The pages are made once; a view made again shows the same four.
		if (pagerItemList.isEmpty()) {
			 page1 = new PageFragment1(context);
			 // Registers page1 with Constant so it can be reached from there.
			 Constant.setPf(page1);
			 // rightImg must already be set by initTitle, or page2 receives null.
			 page2 = new PageFragment2(context,rightImg);
			 page3 = new PageFragment3(context);
			 page4 = new PageFragment4(context);
		
			 pagerItemList.add(page1);
			 pagerItemList.add(page2);
			 pagerItemList.add(page3);
			 pagerItemList.add(page4);
		}
		
		// A new adapter is made for each created view and uses the FragmentManager this fragment
		// belongs to.
		mAdapter = new MyAdapter(getFragmentManager());
		mPager.setAdapter(mAdapter);
	    // Hands the top bar to the sliding menu through addLinearLayout.
	    mSlidingMenu.addLinearLayout(topLayout);
	}

	public void initEvent() {
		// Since every touch is consumed, page changes come only from setCurrentPage calling
		// setCurrentItem.
		mPager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		}); // 去掉大ViewPager的滑动
		topLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This uses the menu stored in Constant rather than the mSlidingMenu field.
				if (!Constant.getmSlidingMenu().leftIsNotShowing()) {
					Constant.getmSlidingMenu().showLeftView();
				}
			}
		});
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// Page selections are forwarded only while a listener is set.
				if (myPageChangeListener != null) {
					myPageChangeListener.onPageSelected(position);
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * Starts at 0, so an early setCurrentPage(0) does nothing and leaves the layout's own tab
	 * icons.
	 */
	private int currentView = 0;
	public void setCurrentPage(int item) {
		// Selecting the current page again is a no-op. Example: going from page 1 to 2 resets the
		// tabs, stores 2, hides and disables rightImg, highlights tab3, and sets that page's
		// title.
		if (currentView != item) {
			settab();
			currentView = item;
			// Passing false switches pages without the scroll animation.
			mPager.setCurrentItem(item, false);
			// The right button is hidden and disabled by default. Only case 1 turns it back on.
			rightImg.setVisibility(View.INVISIBLE);
			rightImg.setEnabled(false);
			// Cases 0 and 1 also call showLeftView when leftIsNotShowing returns false; cases 2
			// and 3 do not. An item outside 0 to 3 matches no case, leaving all tabs reset and the
			// title unchanged.
			switch (currentView) {
			case 0:
				if (!Constant.getmSlidingMenu().leftIsNotShowing()) {
					Constant.getmSlidingMenu().showLeftView();
				}
				centerText.setText("宠聊");
				tab1.setImageResource(R.drawable.tabbar_icon_petsay_a);
				break;
			case 1:
				if (!Constant.getmSlidingMenu().leftIsNotShowing()) {
					Constant.getmSlidingMenu().showLeftView();
				}
				centerText.setText("故事");
				tab2.setImageResource(R.drawable.tabbar_icon_story_a);
				rightImg.setVisibility(View.VISIBLE);
				rightImg.setEnabled(true);
				break;
			case 2:
				tab3.setImageResource(R.drawable.tabbar_icon_store_a);
				centerText.setText("商城");
				break;
			case 3:
				tab4.setImageResource(R.drawable.tabbar_icon_baike_a);
				centerText.setText("百科");
				break;
			}
		}
	}

	private void settab() {
		tab1.setImageResource(R.drawable.tabbar_icon_petsay_n);
		tab2.setImageResource(R.drawable.tabbar_icon_story_n);
		tab3.setImageResource(R.drawable.tabbar_icon_store_n);
		tab4.setImageResource(R.drawable.tabbar_icon_baike_n);
	}
 
	/**
	 * Serves the fragments from pagerItemList by position.
	 */
	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return pagerItemList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return pagerItemList.get(position);

		}

	}

	public interface MyPageChangeListener {
		void onPageSelected(int position);
	}

	/**
	 * Passing null stops page selections from being forwarded.
	 */
	public void setMyPageChangeListener(MyPageChangeListener listener) {
		this.myPageChangeListener = listener;
	}
}
