/*
 * Shows pet mood cards in a carousel, one per Pet, with the selected card drawn larger and the
 * others at five sixths of its size. getView fills each card from its Pet and stores the bound
 * view in viewList by position. It chooses between a still image and a GIF from the assets
 * "sound/" folder according to the Pet's image and gif fields. changeItem later finds a card view
 * by index in viewList, writes new text and image state to that view and to petList, then redraws.
 * The button on each card toggles the shared Constant petsay position, which getView and
 * changeItem both read; the card at position 0 is an edit card that opens another screen.
 */
package com.belvafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvafen.activity.first.DiaryActivity;
import com.belvafen.activity.first.SelfsefiningActivity;
import com.belvafen.db.DiaryDB;
import com.belvafen.eneity.Montion;
import com.belvafen.eneity.Pet;
import com.belvafen.test.ActionData;
import com.belvafen.test.Constant;
import com.belvafen.test.GifView;
import com.pelrira.R;
import com.pelrira.SlidingActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class galleryAdapter3 extends BaseAdapter {
	Context mContext;
	private LayoutInflater inflater = null;

	int w, h, w1, w2, h1, h2;
	private int width;
	int selectItem;
	/**
	 * getView reads only ints[0], for the card at position 0.
	 */
	private int[] ints = { R.drawable.mooddiy_walk_with_dog_pic,
			R.drawable.mooddiy_walk_with_dog_pic,
			R.drawable.moodcard_mood_pic,
			R.drawable.moodcard_pic,
			R.drawable.moodcard_mood_pic,
			R.drawable.moodcard_pic };
	private DiaryDB diaryDB;
	private List<Pet> petList = null;
	/**
	 * Holds the view last bound for each position, or null until that position has been drawn.
	 */
	private List<View> viewList = null;

	public galleryAdapter3(Context mContext, List<Pet> petList, int w, int h) {
		this.mContext = mContext;
		this.petList = petList;
		viewList = new ArrayList<View>();
		// One null slot per card, and at least six, lets changeItem call viewList.get(index) on the
		// first indices before those rows have been drawn.
		for (int i = 0; i < Math.max(6, petList.size()); i++)
			viewList.add(null);
		this.w = w;
		this.h = h;
		inflater = LayoutInflater.from(mContext);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// Card sizes come from the screen width. Example: a 1080 px wide screen gives the selected
		// card 648 × 972 px (w1 × h1) and the other cards 540 × 810 px (w2 × h2).
		width = wm.getDefaultDisplay().getWidth();
		w1 = width * 3 / 5;
		h1 = width * 9 / 10;
		w2 = w1 * 5 / 6;
		h2 = h1 * 5 / 6;
		diaryDB = new DiaryDB(mContext);
	}

	public int getCount() {
		return petList.size();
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

	/**
	 * With auto sound on, the card at index 1 is updated; otherwise the card at the current petsay
	 * position is. If that card has not been drawn yet, the method returns without changing
	 * anything or redrawing.
	 */
	public void changeItem(Montion m) {
		int index;
		if (ActionData.isAutoSound()) {
			index = 1;
		} else
			index = Constant.getPetsayCurrentPosition();
		View v = viewList.get(index);
		if (v == null)
			return;

		TextView petText;
		petText = (TextView) v.findViewById(R.id.pettext);
		if (petText != null) {
			// The text goes to the view and to the Pet at the current petsay position, so the next
			// getView shows it too.
			petText.setText(m.getText());
			petList.get(Constant.getPetsayCurrentPosition()).setText(m.getText());
		}

		ImageView dogPic;
		dogPic = (ImageView) v.findViewById(R.id.dogPic);
		GifView petGif;
		petGif = (GifView) v.findViewById(R.id.petGif);
		if (dogPic != null && petGif != null) {
			String[] parts;
			String name;
			// The asset name is the part of the action before the first "L" plus "E0000.png"; for
			// example, "abcLdef" gives "abcE0000.png". Names containing "A0002" switch the card to
			// the GIF and set the image field to "E0000". Other names load as a bitmap and set the
			// gif field to "E0000". getView tests these markers to choose what to show.
			parts = m.getAction().split("L");
			if (parts.length > 0) {
				name = parts[0] + "E0000.png";
				if (name.contains("A0002")) {
					name = name.replace("png", "gif");
					petList.get(index).setGif(name);
					petList.get(index).setImage("E0000");
					dogPic.setVisibility(View.GONE);
					petGif.setVisibility(View.VISIBLE);
				} else {
					Bitmap b = getImageFromAssetsFile("sound/" + name);
					// If the asset cannot be opened or decoded, neither the card nor petList
					// changes.
					if (b != null) {
						dogPic.setImageBitmap(b);
						// The image is written to both the current petsay position and index;
						// these are different entries when auto sound is on.
						petList.get(Constant.getPetsayCurrentPosition()).setImage(
								name);
						petList.get(index).setGif("E0000");
						petList.get(index).setImage(name);
						petGif.setVisibility(View.GONE);
						dogPic.setVisibility(View.VISIBLE);

					}
				}
			}

		}
		notifyDataSetChanged();

	}

	/**
	 * Returns the opened asset stream, or null if opening fails; the stream is left open for the
	 * caller.
	 */
	private InputStream getIsFromAssetsFile(String fileName) {

		InputStream is = null;
		AssetManager am = mContext.getResources().getAssets();
		try {
			is = am.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return is;
	}

	/**
	 * Returns the decoded asset, or null when the file cannot be opened or the data cannot be
	 * decoded.
	 */
	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = mContext.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_petsay_moodcard, null);

			holder.parentViews = (LinearLayout) convertView
					.findViewById(R.id.parentViews);
			holder.gifView = (GifView) convertView.findViewById(R.id.petGif);
			holder.dogType = (TextView) convertView.findViewById(R.id.dogType);
			holder.dogPic = (ImageView) convertView.findViewById(R.id.dogPic);
			holder.petsayImg = (ImageView) convertView
					.findViewById(R.id.petsayImg);
			holder.dogsay_history = (ImageView) convertView
					.findViewById(R.id.dogsay_history);
			holder.pettext = (TextView) convertView.findViewById(R.id.pettext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.dogType.setText(petList.get(position).getName());
		// Position 0 always shows the fixed drawable and ignores the Pet's image fields.
		if (position == 0)
		{
			holder.gifView.setVisibility(View.GONE);
			holder.dogPic.setVisibility(View.VISIBLE);
			holder.dogPic.setImageResource(ints[0]);
		}
		if (position != 0) {
			// The "E0000" markers choose the view. If both fields are "E0000", the GIF built from
			// the position is played. If only the image is "E0000", the GIF view is shown without
			// a new stream. If only the gif is "E0000", the image name is loaded as a bitmap. Any
			// other combination, including nulls, keeps whatever the recycled view last showed.
			if (petList.get(position).getImage() != null
					&& petList.get(position).getGif() != null
					&& petList.get(position).getGif().equals("E0000")
					&& petList.get(position).getImage().equals("E0000")) {
				holder.gifView.setVisibility(View.VISIBLE);
				holder.dogPic.setVisibility(View.GONE);
				String gif = "D000-Y000-S000-G000-W000-T000-P000-O000-K000"
						+ position + "-A0002-E0000.gif";
				holder.gifView.setStream(getIsFromAssetsFile("sound/" + gif));
			} else if (petList.get(position).getImage() != null
					&& petList.get(position).getGif() != null
					&& !petList.get(position).getGif().equals("E0000")
					&& petList.get(position).getImage().equals("E0000")) {
				holder.gifView.setVisibility(View.VISIBLE);
				holder.dogPic.setVisibility(View.GONE);

			} else if (petList.get(position).getImage() != null
					&& petList.get(position).getGif() != null
					&& petList.get(position).getGif().equals("E0000")
					&& !petList.get(position).getImage().equals("E0000")) {
				holder.gifView.setVisibility(View.GONE);
				holder.dogPic.setVisibility(View.VISIBLE);
				Bitmap b = getImageFromAssetsFile("sound/"
						+ petList.get(position).getImage());
				if (b != null)
					holder.dogPic.setImageBitmap(b);
			}
		}

		holder.pettext.setText(petList.get(position).getText());

		setSelectItemView(position, holder.petsayImg, holder.parentViews);

		// Passes the position as a string extra and requires mContext to be a SlidingActivity for
		// the transition call.
		holder.dogsay_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, DiaryActivity.class);
				i.putExtra("position", position + "");
				mContext.startActivity(i);
				((SlidingActivity) mContext).addAnim();
			}
		});

		// The slot of this position holds the view last bound to it. changeItem reads from it by
		// index.
		viewList.set(position, convertView);
		return convertView;
	}

	/**
	 * Sizes the card and its button by selection; only the selected card's button is clickable.
	 * Example: with h1 = 972 and w1 = 648, the selected button is 162 × 243 with a top margin of
	 * 688. With h2 = 810 and w2 = 540, an unselected button is 135 × 202 with a margin of 607.
	 */
	private void setSelectItemView(final int position, final ImageView im,
			LinearLayout ll) {

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		// Position 0 shows the edit icon, the current petsay position shows the plus icon, and
		// every other card shows the play icon.
		if (position == 0)
			im.setImageResource(R.drawable.edit_mooddiy_btn_selector);
		else {
			if (position == Constant.getPetsayCurrentPosition())
				im.setImageResource(R.drawable.peysay_mooddiy_btn_plus);
			else
				im.setImageResource(R.drawable.petsay_moodcard_play_btn_selector);
		}

		if (selectItem == position) {
			params.height = h1;
			params.width = w1;
			params2.setMargins(0, h1 * 17 / 24, 0, 0);
			params2.height = h1 / 4;
			params2.width = w1 / 4;
			im.setClickable(true);
		} else {
			params.height = h2;
			params.width = w2;
			params2.height = h2 / 4;
			params2.width = w2 / 4;

			params2.setMargins(0, h2 * 3 / 4, 0, 0);
			im.setClickable(false);
		}
		params2.gravity = Gravity.CENTER_HORIZONTAL;

		im.setLayoutParams(params2);
		ll.setLayoutParams(params);

		// With auto sound on, the button is hidden but still takes up its space.
		if (ActionData.isAutoSound()) {
			im.setVisibility(View.INVISIBLE);
		} else
			im.setVisibility(View.VISIBLE);
		im.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position == 0) {
					mContext.startActivity(new Intent(mContext,
							SelfsefiningActivity.class));
					((SlidingActivity) mContext).addAnim();
				} else {
					// Tapping the current position clears it to -1, and tapping any other card
					// makes that card current. The redraw below then updates the icon of whichever
					// card was current before.
					if (position == Constant.getPetsayCurrentPosition()) {
						im.setImageResource(R.drawable.petsay_moodcard_play_btn_selector);
						Constant.setPetsayCurrentPosition(-1);

					} else {
						im.setImageResource(R.drawable.peysay_mooddiy_btn_plus);
						Constant.setPetsayCurrentPosition(position);

					}

				}
				notifyDataSetChanged();
			}
		});
	}

	static class ViewHolder {
		LinearLayout parentViews;
		GifView gifView;
		TextView dogType;
		ImageView dogPic;
		ImageView petsayImg, dogsay_history;
		TextView pettext;
	}
}
