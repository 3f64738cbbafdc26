/*
 * Draws a bar chart of daily calorie values, with one bar per Calorie entry and its date below.
 * Bar heights scale linearly between fixed limits, and the tallest bar reaches screenHeight, which
 * is seven sixteenths of the display height. The selected bar gets the darker background and text
 * colour. The current year is removed from each date label.
 */
package com.belvafen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvafen.eneity.Calorie;
import com.pelrira.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class galleryAdapter4 extends BaseAdapter {
	Context mContext;
	private LayoutInflater inflater = null;
	int selectItem;
	/**
	 * Replaced in the constructor by 7/16 of the display height; this is the height of the tallest
	 * bar.
	 */
	private int screenHeight = 480;
	/**
	 * gap × 50 = 1300 is the calorie span spread over the bar height range.
	 */
	private int gap = 26;
	private List<Calorie> cList;
	int h;
	private String year = "2016";

	public galleryAdapter4(Context mContext, List<Calorie> cList, int h) {
		this.mContext = mContext;
		this.h = h;
		this.cList = cList;

		inflater = LayoutInflater.from(mContext);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		screenHeight = wm.getDefaultDisplay().getHeight();
		screenHeight=screenHeight*7/16;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        Date date = new Date();
        year = sdf.format(date);
	}

	public int getCount() {
		return cList.size();
	}

	public Object getItem(int it) {
		return it;
	}

	public long getItemId(int id) {
		return id;
	}

	public void setSelectItem(int selectItem) {
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_first_calorie, null);
			holder.calorieDate = (TextView) convertView.findViewById(R.id.calorieDate);
			holder.calorieHeight = (FrameLayout) convertView.findViewById(R.id.calorieHeight);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		if (selectItem == position){
			holder.calorieHeight.setBackgroundResource(R.drawable.corners_bg11_p);
			holder.calorieDate.setTextColor(mContext.getResources().getColor(R.color.purple));
		}
		else{
			holder.calorieHeight.setBackgroundResource(R.drawable.corners_bg11_light_p);
			holder.calorieDate.setTextColor(mContext.getResources().getColor(R.color.light_purple));
		}

		LinearLayout.LayoutParams params = null;
		// Values must parse as integers. Example with screenHeight 800: 500 or less gives 120 px,
		// 1800 or more gives 800 px, and 1150 gives 120 + 650 × 680 / 1300 = 460 px. Because 1800
		// − 500 equals gap × 50, the formula reaches screenHeight exactly at 1800.
		int height = Integer.parseInt(cList.get(position).getValues());
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		//设置宽底部和中间高度
		params.width = dip2px(mContext,24);
		if (height <=500)
			params.height =120;
		else if (height >=1800)
			params.height = screenHeight;
		else
			params.height = 120+(height-500)*(screenHeight-120)/(gap*50);

		holder.calorieHeight.setLayoutParams(params);
		// If the current year is Y, a date "Y-MM-DD" shows as "MM-DD", while dates from other
		// years keep their year.
		holder.calorieDate.setText(cList.get(position).getDates().trim().replace(year+"-", ""));

		return convertView;
	}
	
	/**
	 * Converts dp to pixels, rounded to the nearest integer: 24 dp is 48 px at density 2.0 and 36
	 * px at density 1.5.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	static class ViewHolder {
		TextView calorieDate;
		FrameLayout calorieHeight;
	}

}
