/*
 * Shows one row per string in the given array, each with a text and an image. Tapping the image of
 * any row starts VocieRecordActivity with no extras, so every row opens the same screen.
 */
package com.belvafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvafen.activity.first.VocieRecordActivity;
import com.pelrira.R;

public class RecordListadapter extends BaseAdapter{
	private Context context = null;
	private LayoutInflater inflater = null ;
	private String[] strs;
	
	public RecordListadapter(Context context,String[] strings){
		this.context = context ;
		inflater = LayoutInflater.from(context);
        this.strs = strings;
	}
	@Override
	public int getCount() {
		// A null array gives an empty list.
		return strs != null? strs.length:0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_first_recordlist, null);
			holder = new ViewHolder();
			holder.recordImg = (ImageView)convertView.findViewById(R.id.recordImg);
			holder.recordText = (TextView)convertView.findViewById(R.id.recordText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.recordText.setText(strs[position]); 
		// Set on every bind; it ignores position, so a recycled row needs no reset and all rows
		// behave alike.
		holder.recordImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,VocieRecordActivity.class));
			}
		});
		

		return convertView;
	}
	
	static class ViewHolder{
		ImageView recordImg;
		TextView recordText;
	}
}
