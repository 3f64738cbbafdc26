/*
 * Fills a grid with one cell per pet type plus a final extra cell that has a fixed label and the
 * R.drawable.other icon. A selected index held in the adapter, -1 at start, decides which cell
 * shows its topImage marker.
 */
package com.belvafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvafen.eneity.Pettype;
import com.belvafen.test.Constant;
import com.pelrira.R;

import java.util.List;

public class PetTypeAdapter extends BaseAdapter{
	
	private Context context = null;
	private LayoutInflater inflater = null ;
	private List<Pettype> pettypeList = null;
	/**
	 * Index of the marked cell; -1 matches no cell.
	 */
	private int currentPosition = -1;
	
	public PetTypeAdapter(Context context,List<Pettype> pettypeList){
		this.context = context ;
		inflater = LayoutInflater.from(context);
        this.pettypeList = pettypeList;
	}
	@Override
	public int getCount() {
		// One more than the list for the trailing extra cell: with 5 types there are 6 cells, and
		// position 5 is the extra one.
		return pettypeList.size() + 1;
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
			convertView = inflater.inflate(R.layout.item_baike_gridview, null);
			holder = new ViewHolder();
			holder.ItemImage = (ImageView)convertView.findViewById(R.id.ItemImage);
			holder.ItemText = (TextView)convertView.findViewById(R.id.ItemText);
			holder.topImage = (ImageView)convertView.findViewById(R.id.topImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Type cells take their icon from Constant.getImags() at the same index, so that array
		// needs at least one entry per pet type.
		if (position < pettypeList.size()) {
			if(pettypeList!= null) {
				holder.ItemText.setText(pettypeList.get(position).getTitle()); 
			}
			if(position == currentPosition){
				holder.topImage.setVisibility(View.VISIBLE);
			}else{
				holder.topImage.setVisibility(View.INVISIBLE);
			}
			holder.ItemImage.setImageResource(Constant.getImags()[position]);
		} else if(position == pettypeList.size()) {
			holder.ItemText.setText("其他");
			if(position == currentPosition){
				holder.topImage.setVisibility(View.VISIBLE);
			}else{
				holder.topImage.setVisibility(View.INVISIBLE);
			}
			holder.ItemImage.setImageResource(R.drawable.other);
		}
		return convertView;
	}
	
	static class ViewHolder{
		ImageView ItemImage,topImage;
		TextView ItemText;
	}
	
	/**
	 * Only getView reads this, so cells already on screen keep their old marker until they are
	 * drawn again.
	 */
	public void setCurrentPosition(int currentPosition){
		this .currentPosition = currentPosition;
	}
}
