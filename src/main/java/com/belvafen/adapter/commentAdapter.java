/*
 * Binds a list of Comment objects to list rows that show the author's name, the creation time and
 * the content. Rows are recycled through a ViewHolder stored as the view's tag, so the three
 * findViewById lookups happen only when a row is first inflated. The list passed in is kept as the
 * same reference, so later changes to it appear only once the adapter is notified.
 */
package com.belvafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvafen.eneity.Comment;
import com.pelrira.R;

import java.util.List;

/**
 * Comments on a lost-dog point: name, time and text.
 */
public class commentAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<Comment> commentList = null;

	public commentAdapter(Context context, List<Comment> commentList) {
		inflater = LayoutInflater.from(context);
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
		// commentList must not be null.
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_first_find_comment, null);
			holder = new ViewHolder();
			holder.nicknameText = (TextView) convertView.findViewById(R.id.nicknameText);
			holder.msgTime = (TextView) convertView.findViewById(R.id.msgTime);
			holder.textContext = (TextView) convertView.findViewById(R.id.textContext);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder that the inflate branch attached to it.
			holder = (ViewHolder) convertView.getTag();
		}
		Comment c = commentList.get(position);
		holder.nicknameText.setText(c.getName());
		holder.msgTime.setText(c.getCreatetime());
		holder.textContext.setText(c.getContent());
		return convertView;
	}

	/**
	 * Caches the three text views of one row so binding skips the view lookups.
	 */
	static class ViewHolder {
		TextView nicknameText, msgTime, textContext;
	}
}
