/*
 * Lists messages read from the local MsgDB table and opens MsgDetailActivity for the tapped one.
 * Handler message 1 queries the table and, if there are any rows, builds a new adapter and click
 * listener. onResume reopens the database and reloads the list on every return to the screen, so
 * read flags set by a tap show up when the user comes back. The database is closed in onDestroy.
 */
package com.belvafen.activity.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvafen.db.MsgDB;
import com.belvafen.eneity.Msg;
import com.pelrira.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageActivity extends Activity {

	/**
	 * Replaced by a new instance on every onResume and closed in onDestroy.
	 */
	private MsgDB msgDB;
	private List<Msg> msgs;
	private ListView msgListView;

	MsgListAdapter msgListAdapter = null;

	/**
	 * Message 1 leaves no adapter in place when the query returns null or nothing, so each later
	 * onResume posts message 1 again.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				msgs = msgDB.select();
				if (msgs != null && msgs.size() != 0) {
					msgListAdapter = new MsgListAdapter(MessageActivity.this,
							msgs);
					msgListView.setAdapter(msgListAdapter);
					
					msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							// Marks the row read before opening the detail; the list reflects this
							// only after onResume reloads it on return.
							msgDB.updateRead(msgs.get(position).getMessageID());
							Intent intent = new Intent();
							intent.setClass(MessageActivity.this,MsgDetailActivity.class);
							Bundle bundle = new Bundle();
							// Stored under "msg", the key MsgDetailActivity reads back.
							bundle.putSerializable("msg", msgs.get(position));
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}});
				}
				break;
			}
		}

	};
	
	private TextView centerText;
	
	private ImageView leftImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_message);

		findViewById();
		
		initTitle();

		// initData posts message 1, but onResume normally runs before that message is handled.
		// Since no adapter exists yet, onResume posts message 1 as well.
		initData();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (msgDB != null) {
			msgDB.close();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// msgDB is never null here because initData always creates it in onCreate; closing and
		// reopening gives a fresh connection before the query.
		msgDB.close();
		msgDB = new MsgDB(this);
		msgs = msgDB.select();
		// An existing adapter gets the new list and is refreshed in place; otherwise message 1
		// builds one.
		if (msgListAdapter != null) {
			msgListAdapter.setDatas(msgs);
			msgListAdapter.notifyDataSetChanged();
		}else{
			h.sendEmptyMessage(1);
		}
	}
	
	public void initTitle(){
		
		centerText = (TextView)findViewById(R.id.centerText);
		centerText.setText("消息");
		
		leftImg = (ImageView)findViewById(R.id.leftImg);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
		
		leftImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
			}
		});
	}

	public void findViewById() {
		msgListView = (ListView) findViewById(R.id.msgListView);
	}

	public void initData() {
		msgDB = new MsgDB(this);
		h.sendEmptyMessage(1);
	}


	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.close_right_out);
	}

	// 列表项视图缓存
	public final class ViewHolder {
		public TextView msg_title;
		public TextView msg_date;
		public TextView msg_context;
		public ImageView msgNew;

	}

	public class MsgListAdapter extends BaseAdapter {

		private Context mContext;
		private List<Msg> msgs1 = new ArrayList<Msg>();
		private LayoutInflater inflater = null;

		public MsgListAdapter(Context context, List<Msg> mlist) {
			mContext = context;
			msgs1 = mlist;
			inflater = LayoutInflater.from(context);
		}
		/**
		 * Only swaps the list reference; the caller must call notifyDataSetChanged to redraw.
		 */
		public void setDatas(List<Msg> mlist){
			msgs1 = mlist;
		}

		@Override
		public int getCount() {
			return msgs.size();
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
			// A null convertView means a fresh row to inflate and tag; a recycled row reuses its
			// holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.item_menu_msg_listview, parent, false);
				holder.msg_title = (TextView) convertView
						.findViewById(R.id.msg_title);
				holder.msg_date = (TextView) convertView
						.findViewById(R.id.msg_date);
				holder.msg_context = (TextView) convertView
						.findViewById(R.id.msg_context);
				holder.msgNew = (ImageView) convertView
						.findViewById(R.id.msgNew);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Msg msg = msgs1.get(position);
			holder.msg_title.setText(msg.getTitle());
			String timeTemp = msg.getTtime();
			// 当天的消息只显示时间
			
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");  
			String date = sDateFormat.format(new Date());
			// A time that contains today's date has that date removed and is trimmed, so only the
			// time part shows. Times from other days show in full.
			if (timeTemp!=null && !timeTemp.equals("")) {
				if(timeTemp.contains(date)){
					timeTemp = timeTemp.replace(date, "").trim();
				}
			}
			holder.msg_date.setText(timeTemp);
			holder.msg_context.setText(msg.getContext());
			// "0" shows the unread mark and "1" hides it; any other value leaves whatever
			// visibility the recycled row already had.
			if (msg.getIsread().equals("0")) {
				holder.msgNew.setVisibility(View.VISIBLE);
			} 
			if(msg.getIsread().equals("1")){
				holder.msgNew.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}

}
