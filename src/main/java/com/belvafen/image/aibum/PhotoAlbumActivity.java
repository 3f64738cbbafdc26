/*
 * Reads the device's image paths once in onCreate and shows them in a grid, where taps add or
 * remove paths in selectList up to max. The confirm button then returns the picks to the
 * publishing screen. The activity and AlbumAdapter share the one selectList object: the click
 * handler changes it and the adapter reads it to draw check marks, so it must be changed in place
 * and never replaced. initTitle, getImages and AlbumAdapter are package-level and static, so
 * SinglePhotoAlbumActivity reuses them with no instance of this activity.
 */
package com.belvafen.image.aibum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvafen.activity.first.PublishFindActivity;
import com.belvafen.activity.story.PublishStoryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrira.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册: pick up to "max" pictures; they go back to the caller's onNewIntent as "list".
 * "source" 1 means PublishFindActivity, otherwise PublishStoryActivity (which also needs "flag" "1").
 */
public class PhotoAlbumActivity extends Activity {

	private GridView photo_gridview;
	private Button btn_sure;
	private AlbumAdapter mAdapter;
	/**
	 * Passed by reference to mAdapter; a new list here would leave the adapter drawing check marks
	 * from the old one.
	 */
	private List<String> selectList = new ArrayList<String>();
	private int max;
	private int source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story_photoalbum_grid);
		// Without extras the limit is 9 and source is 0, which sends the result to
		// PublishStoryActivity.
		max = getIntent().getIntExtra("max", 9);
		source = getIntent().getIntExtra("source", 0);
		initTitle(this, "相册");

		photo_gridview = (GridView) findViewById(R.id.photo_gridview);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		// The media query runs synchronously here, so the grid is filled before the first layout
		// and does not change afterwards.
		mAdapter = new AlbumAdapter(this, getImages(this), selectList);
		photo_gridview.setAdapter(mAdapter);
		photo_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid positions equal indexes into mAdapter.paths, because the adapter's getItem
				// and getCount come from that same list.
				String path = mAdapter.paths.get(position);
				// A tap toggles the path. For example, with max 9 and nine paths picked, tapping a
				// picked one removes it, while tapping a new one only shows the limit toast and
				// changes nothing.
				if (selectList.contains(path)) {
					selectList.remove(path);
				} else if (selectList.size() < max) {
					selectList.add(path);
				} else {
					Toast.makeText(PhotoAlbumActivity.this, "最多选择" + max + "张",
							Toast.LENGTH_SHORT).show();
				}
				// The count is refreshed on every tap, including a refused one; three picks with
				// max 9 read 确定(3/9).
				btn_sure.setText("确定(" + selectList.size() + "/" + max + ")");
				// Redraws every visible cell so that the check marks follow selectList.
				mAdapter.notifyDataSetChanged();
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoAlbumActivity.this,
						source == 1 ? PublishFindActivity.class
								: PublishStoryActivity.class);
				// CLEAR_TOP with SINGLE_TOP closes the activities above an existing instance of
				// the target and delivers this intent to its onNewIntent instead of creating a new
				// screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Paths are joined by commas, so two picks give "a.jpg,b.jpg".
				intent.putExtra("list", TextUtils.join(",", selectList));
				if (source != 1) {
					intent.putExtra("flag", "1");
				}
				startActivity(intent);
				finish();
				// The transition override is called right after finish so that the closing uses
				// close_right_out.
				overridePendingTransition(0, R.anim.close_right_out);
			}
		});
	}

	/**
	 * The layout must contain centerText and leftImg. The back arrow calls onBackPressed, so each
	 * activity's own override, with its close animation, runs.
	 */
	static void initTitle(final Activity activity, String title) {
		((TextView) activity.findViewById(R.id.centerText)).setText(title);
		ImageView leftImg = (ImageView) activity.findViewById(R.id.leftImg);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
		leftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
	}

	/**
	 * Paths of the phone's pictures, newest first.
	 */
	static List<String> getImages(Context context) {
		// Only the DATA column is read; the cursor is sorted by modification time in descending
		// order.
		List<String> list = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// The resolver may return a null cursor, and then the list is empty and the grid shows
		// nothing.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
			cursor.close();
		}
		return list;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.close_right_out);
	}

	/**
	 * Thumbnails; a path in selectList shows the check mark.
	 */
	static class AlbumAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Left package-visible so the click handler can map a position to a path.
		 */
		List<String> paths;
		private List<String> selectList;

		AlbumAdapter(Context context, List<String> paths, List<String> selectList) {
			inflater = LayoutInflater.from(context);
			this.paths = paths;
			this.selectList = selectList;
		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused and only inflated when the grid has none to give.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_story_album_gridview, null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.photo_img_view);
			ImageView select = (ImageView) convertView.findViewById(R.id.photo_select);
			ImageLoader.getInstance().displayImage("file://" + paths.get(position), img);
			// INVISIBLE rather than GONE keeps the mark's space, so a cell's layout does not shift
			// when it is picked.
			select.setVisibility(selectList.contains(paths.get(position)) ? View.VISIBLE
					: View.INVISIBLE);
			return convertView;
		}
	}
}
