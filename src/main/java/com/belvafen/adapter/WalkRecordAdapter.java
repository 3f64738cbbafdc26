/*
 * Feeds an expandable list of a user's walks grouped by month. Each WalkRecord group shows a month
 * label, a total distance and an expand arrow, and each WalKRecordChild row shows distance,
 * duration and the day with a time-of-day word. currentYear is captured once, when the adapter is
 * built, and decides whether a group label includes the year. setDate swaps the backing list and
 * redraws, and child rows are selectable so that taps reach the list's listener.
 */
package com.belvafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvafen.eneity.WalKRecordChild;
import com.belvafen.eneity.WalkRecord;
import com.pelrira.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 散步记录: one group per month, its walks as children. WalkRecordActivity opens a tapped walk.
 */
public class WalkRecordAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater = null;
	private List<WalkRecord> wList;
	/**
	 * This is fixed at construction, so an adapter that stays alive past the year's end keeps
	 * comparing against the old year.
	 */
	private String currentYear = new SimpleDateFormat("yyyy").format(new Date());

	public WalkRecordAdapter(Context context, List<WalkRecord> wList) {
		this.inflater = LayoutInflater.from(context);
		this.wList = wList;
	}

	public void setDate(List<WalkRecord> wList) {
		this.wList = wList;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return wList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<WalKRecordChild> children = wList.get(groupPosition).getWrList();
		// A month with no child list counts as zero rows.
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
		// Returning true lets the list deliver child clicks.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_first_record_parent, null);
		}
		WalkRecord wr = wList.get(groupPosition);
		// "11月" in the current year, "2015年03月" before.
		String time = currentYear.equals(wr.getYear()) ? "" : wr.getYear() + "年";
		if (wr.getMonth() != null) {
			// A one-digit month is zero-padded, so "3" becomes "03月". A null month leaves only the
			// year part, which is empty in the current year.
			time += (wr.getMonth().length() == 1 ? "0" : "") + wr.getMonth() + "月";
		}
		((TextView) convertView.findViewById(R.id.recordParentText)).setText(time);
		// A null total skips setting the count text on this row.
		if (wr.getDistance() != null) {
			((TextView) convertView.findViewById(R.id.recordParentCount))
					.setText(km(wr.getDistance()) + "公里");
		}
		((ImageView) convertView.findViewById(R.id.recordParentImg))
				.setImageResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_first_record_child, null);
		}
		// Distance, duration and dtime must all parse, because a null or non-numeric string throws
		// while the row is being bound.
		WalKRecordChild c = wList.get(groupPosition).getWrList().get(childPosition);
		((TextView) convertView.findViewById(R.id.recordParentDistance))
				.setText("距离：" + km(c.getDistance()) + "公里");
		// duration is in seconds
		int s = (int) Float.parseFloat(c.getDuration());
		((TextView) convertView.findViewById(R.id.recordChildDur)).setText("时长："
				+ String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
		// dtime is epoch ms; the hour picks 上午/下午/晚上 as WalkDetailActivity does
		long dtime = Long.parseLong(c.getDtime());
		// H gives the hour from 0 to 23 in the default time zone. 18 and later reads 晚上, 12 to 17
		// reads 下午, and anything earlier reads 上午, so a walk at 19:30 on the 5th shows 05日晚上.
		int hour = Integer.parseInt(new SimpleDateFormat("H").format(dtime));
		((TextView) convertView.findViewById(R.id.recordChildTime))
				.setText(new SimpleDateFormat("dd日").format(dtime)
						+ (hour >= 18 ? "晚上" : hour >= 12 ? "下午" : "上午"));
		return convertView;
	}

	/**
	 * Rounds a decimal-string distance half up to two places, so "2.345" becomes 2.35. A null or
	 * non-numeric string throws.
	 */
	private static BigDecimal km(String distance) {
		return new BigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP);
	}
}
