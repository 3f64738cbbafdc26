/*
 * Draws a horizontal scale of tick marks, with one cell for each string in strs1, labelled with
 * that string. Every cell is 38 px wide and h px tall. Each tick's height depends on its position:
 * long on every tenth cell, medium halfway between, and short elsewhere. setSelectItem stores a
 * new selection and redraws only when the value changes.
 */
package com.belvafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrira.R;

public class galleryAdapter2 extends BaseAdapter {
	Context mContext;
	private LayoutInflater inflater = null;
	int selectItem;
	private String[] strs1;
	/**
	 * h is the cell height in pixels applied to every row.
	 */
	int w, h;

		
	public galleryAdapter2(Context mContext, String[] strs1, int w, int h) {

		this.mContext = mContext;
		this.strs1=strs1;
		this.w = w;
		this.h = h;

		inflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		// strs1 must not be null; each element labels one cell, in order.
		return strs1.length;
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


	@Override
	public View getView(final int position, View convertView, ViewGroup parent)  {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_first_weight, null);
			holder.weightLine = (TextView) convertView.findViewById(R.id.weightLine);
			holder.weightNum = (TextView) convertView.findViewById(R.id.weightNum);
			holder.LinearParent = (LinearLayout) convertView.findViewById(R.id.LinearParent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Layout params are rebuilt on every bind so a recycled cell never keeps another
		// position's size.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params1.height = h;
		params1.width = 38;
		holder.LinearParent.setLayoutParams(params1);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Example: positions 0, 10 and 20 get a 110 px tick, positions 5 and 15 get a 70 px tick,
		// and the rest get 30 px; all ticks are 4 px wide.
		if (position%10 ==0){
			params2.height = 110;
			params2.width = 4;
		}else if (position%10 ==5){
			params2.height = 70;
			params2.width = 4;
		}else{
			params2.height = 30;
			params2.width = 4;
		}

		holder.weightLine.setBackgroundResource(R.color.white);
		holder.weightLine.setLayoutParams(params2);
		holder.weightNum.setText(strs1[position]);
		holder.weightNum.setTextSize(12);
		holder.weightNum.setSingleLine(true);

		return convertView;
	}
	static class ViewHolder {
		TextView weightLine;
		TextView weightNum;
		LinearLayout LinearParent;
	}
}
