/*
 * A RelativeLayout that lays out its three children as one column shifted by pullY: the header
 * above the content and the footer below it. dispatchTouchEvent turns vertical drags into pullY,
 * asking the content's Pullable methods whether a pull may start. On release it either calls
 * onRefresh or onLoadMore and holds that part fully open, or snaps back. refreshFinish and
 * loadmoreFinish show the result for one second, then close it.
 */
package com.belvafen.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrira.R;

/**
 * 下拉刷新、上拉加载布局. 子view依次为: 头部(refresh_head), 实现Pullable的内容view, 底部(load_more)
 */
public class PullToRefreshLayout extends RelativeLayout {
	private OnRefreshListener mListener;
	private View refreshView, pullableView, loadmoreView;
	private TextView stateText, loadStateText;
	/** 大于0: 头部拉出的距离; 小于0: 底部拉出的距离 */
	private float pullY;
	private float lastY;
	private boolean refreshing, loading;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are taken by index, so the XML must list the header, the content and the footer
		// in that order, and the content must implement Pullable for the cast in
		// dispatchTouchEvent.
		refreshView = getChildAt(0);
		pullableView = getChildAt(1);
		loadmoreView = getChildAt(2);
		stateText = (TextView) refreshView.findViewById(R.id.state_tv);
		loadStateText = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
	}

	/**
	 * @param refreshResult 0成功 1失败
	 */
	public void refreshFinish(int refreshResult) {
		stateText.setText(refreshResult == 0 ? "刷新成功" : "刷新失败");
		postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshing = false;
				stateText.setText("下拉刷新");
				moveTo(0);
			}
		}, 1000);
	}

	/**
	 * @param refreshResult 0成功 1失败
	 */
	public void loadmoreFinish(int refreshResult) {
		loadStateText.setText(refreshResult == 0 ? "加载成功" : "加载失败");
		postDelayed(new Runnable() {
			@Override
			public void run() {
				loading = false;
				loadStateText.setText("上拉加载更多");
				moveTo(0);
			}
		}, 1000);
	}

	/**
	 * Only stores the offset and requests a layout; onLayout does the move, with no animation.
	 */
	private void moveTo(float y) {
		pullY = y;
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 拉动距离减半, 有阻力感
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			Pullable pullable = (Pullable) pullableView;
			// Once pullY is positive, later moves change only the header pull and stop at 0
			// instead of turning into a footer pull.
			if (pullY > 0 || pullY == 0 && dy > 0 && !loading && pullable.canPullDown()) {
				moveTo(Math.max(0, pullY + dy));
				if (!refreshing) {
					stateText.setText(pullY >= refreshView.getHeight() ? "释放立即刷新" : "下拉刷新");
				}
			} else if (pullY < 0 || pullY == 0 && dy < 0 && !refreshing && pullable.canPullUp()) {
				moveTo(Math.min(0, pullY + dy));
				if (!loading) {
					loadStateText.setText(-pullY >= loadmoreView.getHeight() ? "释放立即加载" : "上拉加载更多");
				}
			}
			if (pullY != 0) {
				// 拉动时内容view不再处理这次触摸
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pullY > 0) {
				// Needs pullY at least the header's height; for example, a 100 px header needs a
				// 200 px finger drag, since moves count half.
				if (!refreshing && pullY >= refreshView.getHeight()) {
					refreshing = true;
					stateText.setText("正在刷新...");
					if (mListener != null) {
						mListener.onRefresh(this);
					}
				}
				moveTo(refreshing ? refreshView.getHeight() : 0);
			} else if (pullY < 0) {
				if (!loading && -pullY >= loadmoreView.getHeight()) {
					loading = true;
					loadStateText.setText("正在加载...");
					if (mListener != null) {
						mListener.onLoadMore(this);
					}
				}
				moveTo(loading ? -loadmoreView.getHeight() : 0);
			}
			break;
		}
		super.dispatchTouchEvent(ev);
		// Returning true keeps this layout receiving the whole gesture even when no child consumes
		// it.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int y = (int) pullY;
		int h = pullableView.getMeasuredHeight();
		// For example, pullY 60 with a 100 px header places the header at -40..60 and the content
		// from 60 down, so only the header's lower 60 px show.
		refreshView.layout(0, y - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), y);
		pullableView.layout(0, y, pullableView.getMeasuredWidth(), y + h);
		loadmoreView.layout(0, y + h, loadmoreView.getMeasuredWidth(), y + h + loadmoreView.getMeasuredHeight());
	}
}
