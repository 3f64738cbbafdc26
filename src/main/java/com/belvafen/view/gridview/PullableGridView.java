/*
 * A GridView that answers PullToRefreshLayout's Pullable checks from its first and last visible
 * children; setCanLoadMore(false) turns off pulling up.
 */
package com.belvafen.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullableGridView extends GridView implements Pullable {
	/**
	 * Starts true, so pulling up works until a caller reports that no more data remains.
	 */
	private boolean canLoadMore = true;

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
	}

	@Override
	public boolean canPullDown() {
		// 没有数据或第一项完全显示时可以下拉
		return getChildCount() == 0 || getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		// 最后一项完全显示且还有更多时可以上拉
		return canLoadMore && getChildCount() > 0 && getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight();
	}
}
