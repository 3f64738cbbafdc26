/*
 * Shows walk records as a list of month rows, each with a label, a distance total and an
 * expandable nested list. getView builds the month label, rounds the distance and fills the nested
 * list with a fixed three-row SimpleAdapter. It then sizes that nested list to its full height and
 * shows it only on the row whose record id matches openPositionId. Tapping a header either
 * collapses the open row or opens this one, starts a request on the shared HttpHelper and calls
 * notifyDataSetChanged so any other open row is redrawn collapsed. The constructor registers the
 * HttpHelper listener once through initData, and its success callback only prints the response.
 */
package com.belvafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belvafen.activity.first.WalkDetailActivity;
import com.belvafen.eneity.WalkRecord;
import com.belvafen.net.HttpHelper;
import com.pelrira.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 散步记录
 */
public class WalkRecordParentAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Id of the single expanded record; the empty string means no row is open, so it must not
	 * match a real record id.
	 */
	private String openPositionId = "";
	private HttpHelper hhp;
	private List<WalkRecord> wList = new ArrayList<WalkRecord>();
	/**
	 * Overwritten in the constructor with the current four-digit year, which getView compares
	 * against each record's year.
	 */
	private String currentYear = "2016";
	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy");

	public WalkRecordParentAdapter(Context context, List<WalkRecord> wList) {
		// currentYear must be set before any row is drawn, because getView uses it to decide
		// whether to prefix the year.
		currentYear = sDateFormat.format(new Date());
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.wList = wList;
		hhp = new HttpHelper(context);
		initData();
	}

	@Override
	public int getCount() {
		return wList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Replaces the list reference without calling notifyDataSetChanged, so the caller has to
	 * trigger the redraw.
	 */
	public void setDate(List<WalkRecord> wList) {
		this.wList = wList;
	}

	private void initData() {
		hhp.setOnNetListener(new HttpHelper.onNetListener() {
			@Override
			public void onSuccess(String urlName, String map) {
				System.out.println("===="+map);
			}

			@Override
			public void onNetFailure(String urlName, String error) {

			}

			@Override
			public void onError(String urlName, String error) {

			}
		});
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_first_record_parent,
					null);
			holder = new ViewHolder();
			holder.recordParentText = (TextView) convertView
					.findViewById(R.id.recordParentText);
			holder.recordParentImg = (ImageView) convertView
					.findViewById(R.id.recordParentImg);
			holder.recordParentCount = (TextView) convertView
					.findViewById(R.id.recordParentCount);
			holder.childListView = (ListView) convertView
					.findViewById(R.id.childListView);
			holder.ParentLinear = (LinearLayout) convertView
					.findViewById(R.id.ParentLinear);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Example: a record from the current year with month "8" is labelled "08月", while year
		// "2015" with month "11" gives "2015年11月". A null month leaves only the year part, or an
		// empty label.
		String time;
		if (currentYear.equals(wList.get(position).getYear())){
			time = "";
		}else{
			time = wList.get(position).getYear() + "年";
		}
		if (wList.get(position).getMonth() != null) {
			if (wList.get(position).getMonth().length() == 1)
				time += "0" + wList.get(position).getMonth() + "月";
			else
				time += wList.get(position).getMonth() + "月";
		}

		holder.recordParentText.setText(time);

		// A null distance leaves a recycled row's old text in place. Otherwise the string must
		// parse as a decimal; "3.456" shows as 3.46 and "2.005" as 2.01 under HALF_UP.
		if (wList.get(position).getDistance() != null) {
			BigDecimal bd1;
			bd1 = new BigDecimal(wList.get(position).getDistance());
			bd1 = bd1.setScale(2, BigDecimal.ROUND_HALF_UP);
			holder.recordParentCount.setText(bd1 + "公里");
		}

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 3; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemText1", "距离：3.4公里");
			map.put("ItemText2", "时长：" + "00:54:22");
			map.put("ItemText3", "26日晚上");
			listItem.add(map);
		}

		SimpleAdapter mSimpleAdapter = new SimpleAdapter(context, listItem,
				R.layout.item_first_record_child, new String[] { "ItemText1",
						"ItemText2",
						"ItemText3" },
				new int[] { R.id.recordParentDistance, R.id.recordChildDur,
						R.id.recordChildTime });

		holder.childListView.setAdapter(mSimpleAdapter);

		// The nested ListView sits inside another list's row, so its height is set here explicitly
		// to fit all its rows.
		setListViewHeightBasedOnChildren(holder.childListView);

		holder.childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent i = new Intent(context, WalkDetailActivity.class);
				context.startActivity(i);
			}
		});

		// Final copy so the click listener below can reach this row's views.
		final ViewHolder holder1 = holder;

		// Visibility and arrow are set on every bind because rows are recycled; only the row whose
		// id equals openPositionId is expanded. getId() must not be null.
		if (wList.get(position).getId().equals(openPositionId)) {
			holder.childListView.setVisibility(View.VISIBLE);
			holder.recordParentImg.setImageResource(R.drawable.arrow_up);
		} else {
			holder.childListView.setVisibility(View.GONE);
			holder.recordParentImg.setImageResource(R.drawable.arrow_down);
		}

		holder.ParentLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wList.get(position).getId().equals(openPositionId)) {
					openPositionId = "";
					holder1.childListView.setVisibility(View.GONE);
					holder1.recordParentImg
							.setImageResource(R.drawable.arrow_down);
				} else {
					// The response to this request reaches only the listener set in initData.
					// notifyDataSetChanged then redraws every row, so the check above collapses
					// the previously expanded row.
					hhp.getOutdoorsRank("2", "55599996", "2016", "8", "11");
					openPositionId = wList.get(position).getId();
					holder1.childListView.setVisibility(View.VISIBLE);
					holder1.recordParentImg.setImageResource(R.drawable.arrow_up);
					notifyDataSetChanged();
				}
			}

		});

		return convertView;
	}

	// 动态设置listview的高度
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// Measures every child with unspecified size, sums the heights and adds one divider
		// between each pair. Example: three rows of 60 px with a 2 px divider give 180 + 2 × 2 =
		// 184 px.
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Caches a row's child views so that recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		TextView recordParentText;
		TextView recordParentCount;
		ImageView recordParentImg;
		ListView childListView;
		LinearLayout ParentLinear;
	}
}
