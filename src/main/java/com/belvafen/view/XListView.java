/*
 * A ListView with a pull-down header and a tap-to-load footer. dispatchTouchEvent grows the
 * header's layout height while the list is at its top. A release or cancel past mHeaderHeight sets
 * mRefreshing and calls onRefresh, and a footer click sets mLoading and calls onLoadMore. Each
 * flag blocks a second request until the caller ends it with stopRefresh or stopLoadMore, which
 * restore the hints and progress views.
 */
package com.belvafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrira.R;

/**
 * 下拉刷新、点击底部加载更多的ListView
 */
public class XListView extends ListView {
	private IXListViewListener mListener;
	private View mHeaderView, mHeaderArrow, mHeaderProgress, mFooterView, mFooterProgress;
	private TextView mHeaderHint, mFooterHint;
	/** 头部内容的高度, 下拉超过它松开就刷新 */
	private int mHeaderHeight;
	private float mLastY;
	private boolean mEnablePullRefresh = true, mEnablePullLoad = true, mRefreshing, mLoading;
	private String mFooterText = "查看更多";

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		View content = mHeaderView.findViewById(R.id.xlistview_header_content);
		// The inner content's fixed height is both the release threshold and the height held while
		// refreshing; the outer header starts collapsed at 0.
		mHeaderHeight = content.getLayoutParams().height;
		setHeaderHeight(0);
		// As the first, unselectable header it is position 0, so getFirstVisiblePosition() == 0
		// means the top is reached.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && !mLoading) {
					mLoading = true;
					mFooterHint.setText("正在加载...");
					mFooterProgress.setVisibility(View.VISIBLE);
					if (mListener != null) {
						mListener.onLoadMore();
					}
				}
			}
		});
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			stopLoadMore();
		}
	}

	/**
	 * @param isEnd 数据是否已全部加载
	 */
	public void changeFooter(Context context, boolean isEnd) {
		mFooterText = isEnd ? "已经全部加载" : "查看更多";
		// While a load runs, the new text is only stored; stopLoadMore shows it when the load
		// ends.
		if (!mLoading) {
			mFooterHint.setText(mFooterText);
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderHint.setText("下拉刷新");
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterHint.setText(mFooterText);
		mFooterProgress.setVisibility(View.GONE);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Read once before the switch, so every comparison below uses the height from before this
		// event.
		int visible = mHeaderView.getLayoutParams().height;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A header that is already showing follows moves in both directions, so dragging up
			// shrinks it; for example, dy 18 adds 10 px.
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (visible > 0 || dy > 0)) {
				// 拉动距离打折, 有阻力感
				setHeaderHeight(visible + (int) (dy / 1.8f));
				mHeaderHint.setText(visible > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release above mHeaderHeight starts a refresh; the header then rests at
			// mHeaderHeight while refreshing, or collapses to 0 otherwise.
			if (!mRefreshing && mEnablePullRefresh && visible > mHeaderHeight) {
				mRefreshing = true;
				mHeaderHint.setText("正在刷新...");
				mHeaderArrow.setVisibility(View.GONE);
				mHeaderProgress.setVisibility(View.VISIBLE);
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
			if (visible > 0) {
				setHeaderHeight(mRefreshing ? mHeaderHeight : 0);
			}
			break;
		}
		// The event still reaches ListView, and setSelection(0) above keeps the first row at the
		// top while the header grows.
		return super.dispatchTouchEvent(ev);
	}
}
