/*
 * Binds a list of Story objects to grid cells, picking a picture, video or text layout from each
 * story's media type string. The constructor stores the list, reads the screen width once and
 * builds shared image options. getView recycles cells through a ViewHolder kept in the view tag,
 * resets the reused cell, starts an async image load for picture and video stories, and sizes the
 * cell from the stored width. The holder's story field lets each load callback skip its bitmap
 * once the cell has been rebound to another story.
 */
package com.belvafen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvafen.eneity.Story;
import com.pelrira.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public  class GridViewAdapter extends BaseAdapter{
	private Context context=null;
	private LayoutInflater inflater = null;
	private List<Story> sList = new ArrayList<Story>();
	private int width;
	private DisplayImageOptions options;
	public GridViewAdapter(Context context,List<Story> sList) {
		this.context=context;
		inflater = LayoutInflater.from(context);
		this.sList = sList;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Read once here; getView derives every cell's size from this value.
		width = wm.getDefaultDisplay().getWidth();
		// Shared by every load: results are cached in memory and on disk, and decoded as RGB_565,
		// which uses 2 bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	@Override
	public int getCount() {
		// A null list yields an empty grid instead of failing.
		return sList!=null?sList.size():0;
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
		ViewHolder holder = null;
		// Child views are looked up only when a new cell is inflated; recycled cells take their
		// holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_story_gridview, null);
			holder = new ViewHolder();
			holder.imageBackground = (ImageView) convertView.findViewById(R.id.imageBackground);
			holder.imageType = (ImageView) convertView.findViewById(R.id.imageType);
			holder.textType = (TextView) convertView.findViewById(R.id.textType);
			holder.VideoType = (ImageView) convertView.findViewById(R.id.VideoType);
			holder.parentFarme = (FrameLayout) convertView.findViewById(R.id.parentFarme);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Story story=sList.get(position);
		// Set before any load starts so that the callbacks below can tell whether this cell still
		// shows the same story.
		holder.story = story;
		if(story.getMediatype().equals("0")){//图片
			holder.imageBackground.setImageResource(R.drawable.story_picture_freshening_icon_n);
			// Clears a bitmap left over from the story this cell showed before, until the new
			// image arrives.
			holder.imageType.setImageBitmap(null);
			holder.imageType.setVisibility(View.VISIBLE);
			holder.imageBackground.setVisibility(View.VISIBLE);
			holder.textType.setVisibility(View.GONE);
			holder.VideoType.setVisibility(View.GONE);
			final ViewHolder itemHolder = holder;
			String[] strs = story.getMedia();
			if(strs!=null&&!strs.equals("")&&strs.length>=1){
				ImageLoader.getInstance().loadImage(strs[0], options, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// Compares by identity: if the cell was recycled for another story before
						// loading finished, this bitmap is dropped.
						if (itemHolder.story == story) {
							itemHolder.imageType.setImageBitmap(loadedImage);
						}
					};
				});
			}
		}else if(story.getMediatype().equals("1")){//视屏
			holder.imageType.setVisibility(View.VISIBLE);
			holder.textType.setVisibility(View.GONE);
			holder.imageBackground.setVisibility(View.VISIBLE);
			holder.VideoType.setVisibility(View.VISIBLE);
			holder.imageBackground.setImageResource(R.drawable.story_video_freshening_icon_n);
			holder.imageType.setImageBitmap(null);
			holder.VideoType.setImageResource(R.drawable.story_video_icon_n);
			final ViewHolder itemHolder = holder;
			String[] strs = story.getMedia();
			if(strs!=null&&!strs.equals("")&&strs.length>=1){
				// Video cells load their picture from the second media entry; with only one entry
				// the placeholder background stays.
				if(strs.length>=2){
					ImageLoader.getInstance().loadImage(strs[1], options, new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (itemHolder.story == story) {
								itemHolder.imageType.setImageBitmap(loadedImage);
							}
						}; 
					});
				}
			}
		}else if(story.getMediatype().equals("2")){//文字
			// Text cells hide all image views, so image state left from an earlier binding is not
			// visible.
			holder.textType.setText(story.getContext());
			holder.imageType.setVisibility(View.GONE);
			holder.textType.setVisibility(View.VISIBLE);
			holder.VideoType.setVisibility(View.GONE);
			holder.imageBackground.setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// For a 1080 px wide screen this gives a 540 px wide, 405 px high frame, half the screen
		// width at a 4:3 ratio.
		params.height=width*3/8;
		params.width=width/2;
		holder.parentFarme.setLayoutParams(params);
		return convertView;
	}
	/**
	 * Holds a cell's child views plus the story last bound to it, which the async callbacks check.
	 */
	static class ViewHolder{
		ImageView imageBackground;
		ImageView imageType;
		TextView textType;
		ImageView VideoType;
		FrameLayout parentFarme;
		Story story;
	}
}
