/*
 * Feeds an expandable list of walking rankings. Each WalkRank group is a day with a heading and an
 * arrow that flips when it expands, and each WalkRankChild row shows rank, name, distance and
 * duration. The adapter reads straight from the list the caller passes in, and setDate swaps that
 * list and triggers a redraw. Positions serve as ids, and rows cannot be selected.
 */
package com.belvafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvafen.eneity.WalkRank;
import com.belvafen.eneity.WalkRankChild;
import com.pelrira.R;

import java.math.BigDecimal;
import java.util.List;

/**
 * 排行榜: one group per ranking day, its ranked walkers as children.
 */
public class WalkRankAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater = null;
	private List<WalkRank> wList;

	public WalkRankAdapter(Context context, List<WalkRank> wList) {
		this.inflater = LayoutInflater.from(context);
		this.wList = wList;
	}

	public void setDate(List<WalkRank> wList) {
		this.wList = wList;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// wList must not be null, and an empty list gives no groups.
		return wList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<WalkRankChild> children = wList.get(groupPosition).getWrList();
		// A day with no child list counts as zero rows instead of throwing.
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return wList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return wList.get(groupPosition).getWrList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_first_rank_parent, null);
		}
		// Views are recycled, and each call rewrites the heading text and the arrow, so nothing
		// stale from an earlier group survives.
		WalkRank wr = wList.get(groupPosition);
		((TextView) convertView.findViewById(R.id.rankParentText)).setText(wr.getYear()
				+ "年" + wr.getMonth() + "月" + wr.getDay() + "日排行");
		((ImageView) convertView.findViewById(R.id.rankParentImg))
				.setImageResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_first_rank_child, null);
		}
		// Distance must be a decimal string and is rounded half up to two places, so "3.456" shows
		// 3.46公里. A duration of "3725.9" truncates to 3725 seconds and formats as 01:02:05.
		WalkRankChild c = wList.get(groupPosition).getWrList().get(childPosition);
		((TextView) convertView.findViewById(R.id.countText)).setText(c.getRank());
		((TextView) convertView.findViewById(R.id.nicknameText)).setText(c.getName());
		((TextView) convertView.findViewById(R.id.distanceText)).setText(new BigDecimal(
				c.getDistance()).setScale(2, BigDecimal.ROUND_HALF_UP) + "公里");
		// duration is in seconds
		int s = (int) Float.parseFloat(c.getDuration());
		((TextView) convertView.findViewById(R.id.durtanceText)).setText(String.format(
				"%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
		return convertView;
	}
}
