/*
 * Single-pick version of the album: it reuses PhotoAlbumActivity's title bar, image query and
 * adapter, and returns as soon as one cell is tapped. The confirm button is hidden and the adapter
 * gets its own empty list, so no check mark is ever drawn.
 */
package com.belvafen.image.aibum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belvafen.activity.login.InformationActivity;
import com.pelrira.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture for the avatar: handed to InformationActivity's onNewIntent as "flag" "3" and "photo".
 */
public class SinglePhotoAlbumActivity extends Activity {

	private List<String> paths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story_photoalbum_grid);
		PhotoAlbumActivity.initTitle(this, "相册");
		// There is nothing to confirm, because a tap returns at once.
		findViewById(R.id.btn_sure).setVisibility(View.GONE);

		paths = PhotoAlbumActivity.getImages(this);
		GridView photo_gridview = (GridView) findViewById(R.id.photo_gridview);
		// This empty list never changes, so every cell stays unmarked.
		photo_gridview.setAdapter(new PhotoAlbumActivity.AlbumAdapter(this, paths,
				new ArrayList<String>()));
		photo_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SinglePhotoAlbumActivity.this,
						InformationActivity.class);
				// The flags reuse the existing InformationActivity below this screen, which then
				// receives the intent in onNewIntent.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("flag", "3");
				intent.putExtra("photo", paths.get(position));
				startActivity(intent);
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.close_right_out);
	}
}
