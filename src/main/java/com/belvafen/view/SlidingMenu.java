/*
 * A FrameLayout that stacks the menus under a centre view and reveals one by animating the centre
 * view's translationX to mOffset. Horizontal drags past the touch slop, seen in both
 * onInterceptTouchEvent and onTouchEvent, call slideTo. slideTo is the only place that changes
 * mOffset, the right menu's visibility and the listener. setRightView and setCenterView must be
 * called before any slide, because slideTo uses both views.
 */
package com.belvafen.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 侧滑菜单: 左、右菜单在下面, 中间view移开后露出菜单
 */
public class SlidingMenu extends FrameLayout {
	private View mRightView, mCenterView;
	/** 标题栏: 不能滑动时在它上面向右滑仍能打开左边菜单 */
	private LinearLayout mLinearLayout;
	private boolean canSlideLeft = true, canSlideRight = true;
	/** 中间view移开的距离: 大于0显示左边菜单, 小于0显示右边菜单 */
	private int mOffset;
	private float mDownX;
	private boolean mDownOnBar, mSwiped;
	private int mTouchSlop;
	private onShowStateChangeListener mListener;

	public interface onShowStateChangeListener {
		void isLeftShow(String tag);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLeftView(View view) {
		addView(view);
	}

	public void setRightView(View view) {
		mRightView = view;
		// Stays hidden until slideTo gets a negative offset, so a positive offset shows only the
		// left menu.
		view.setVisibility(View.INVISIBLE);
		addView(view);
	}

	public void setCenterView(View view) {
		mCenterView = view;
		addView(view);
	}

	public void addLinearLayout(LinearLayout layout) {
		mLinearLayout = layout;
	}

	public void setCanSliding(boolean left, boolean right) {
		canSlideLeft = left;
		canSlideRight = right;
	}

	public void setOnShowStateChangeListener(onShowStateChangeListener listener) {
		mListener = listener;
	}

	public boolean leftIsNotShowing() {
		return mOffset <= 0;
	}

	/**
	 * 显示或隐藏左边菜单
	 */
	public void showLeftView() {
		slideTo(mOffset > 0 ? 0 : getMenuWidth());
	}

	private int getMenuWidth() {
		// Both menus open to three quarters of this view's width; for example, 720 px gives 540.
		return getWidth() * 3 / 4;
	}

	private void slideTo(int offset) {
		mOffset = offset;
		mRightView.setVisibility(offset < 0 ? View.VISIBLE : View.INVISIBLE);
		mCenterView.animate().translationX(offset).setDuration(250);
		if (offset > 0 && mListener != null) {
			mListener.isLeftShow("left");
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a drag has slid the menu, mSwiped makes this return true for the rest of the
		// gesture, taking the events from the children.
		return swipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		swipe(event);
		return true;
	}

	/**
	 * 横向滑动超过一定距离时打开或关闭菜单, 返回这次触摸是否已用来滑动
	 */
	private boolean swipe(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mSwiped = false;
			Rect r = new Rect();
			// True only when the down point, in screen coordinates, lies inside the visible rect
			// of the bar given to addLinearLayout.
			mDownOnBar = mLinearLayout != null && mLinearLayout.getGlobalVisibleRect(r)
					&& r.contains((int) ev.getRawX(), (int) ev.getRawY());
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mSwiped) {
			float dx = ev.getX() - mDownX;
			// 向右滑关右边菜单或开左边菜单, 向左滑关左边菜单或开右边菜单
			if (dx > mTouchSlop && (mOffset < 0 || mOffset == 0 && (canSlideLeft || mDownOnBar))) {
				mSwiped = true;
				slideTo(mOffset < 0 ? 0 : getMenuWidth());
			} else if (dx < -mTouchSlop && (mOffset > 0 || mOffset == 0 && canSlideRight)) {
				mSwiped = true;
				slideTo(mOffset > 0 ? 0 : -getMenuWidth());
			}
		}
		return mSwiped;
	}
}
