/*
 * Shows a user's walk history and a walk ranking as two tabbed expandable lists, drawing first on
 * local database tables and then refreshing them from network requests. Each request is tagged
 * with a code ("1" for records, "2" for ranks, "X" plus a group index for one month's details)
 * that onSuccess uses to pick a branch. Each branch has JSONParser write the reply into the
 * matching database helper, then updates the shared lists and posts a Handler message to rebind or
 * refresh the adapters. onCreate must run initData before initEvent, because the listeners use the
 * list views and the HttpHelper that initData creates.
 */
package com.pelrira;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvafen.activity.first.WalkDetailActivity;
import com.belvafen.adapter.WalkRankAdapter;
import com.belvafen.adapter.WalkRecordAdapter;
import com.belvafen.db.WalkRankChildDB;
import com.belvafen.db.WalkRankDB;
import com.belvafen.db.WalkRecordChildDB;
import com.belvafen.db.WalkRecordDB;
import com.belvafen.eneity.WalKRecordChild;
import com.belvafen.eneity.WalkRank;
import com.belvafen.eneity.WalkRankChild;
import com.belvafen.eneity.WalkRecord;
import com.belvafen.net.HttpHelper;
import com.belvafen.net.HttpHelper.onNetListener;
import com.belvafen.test.Constant;
import com.belvafen.test.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class WalkRecordActivity extends Activity {
	private TextView centerTextLeft, centerTextRight, tablineLeft,	tablineRight;
	private ImageView leftImg;

	private ExpandableListView rankListView, recordListView;

	private WalkRecordAdapter recordAdapter = null;
	private WalkRankAdapter rankAdapter = null;
	/**
	 * Replaced wholesale on each refresh, so adapters are handed the new list through setDate
	 * rather than seeing the change on their own.
	 */
	private List<WalkRecord> walkRecordList = new ArrayList<WalkRecord>();
	private List<WalkRank> walkRankList = new ArrayList<WalkRank>();

	/**
	 * The active tab: 1 for records, 2 for ranks. It decides whether tapping a tab header triggers
	 * a network refresh.
	 */
	private int tab = 1;
	/**
	 * Index of the last record group clicked, or -1 before any click; the group click listener
	 * uses it to keep one month open at a time.
	 */
	int recordlastClick = -1;

	private WalkRecordDB walkRecordDB = null;
	private WalkRecordChildDB walkRecordChildDB = null;
	private WalkRankDB walkRankDB = null;
	private WalkRankChildDB walkRankChildDB = null;
	
	private HttpHelper hhp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_menu_walkrecord);
		initTitle();
		initData();
		initEvent();
	}

	private void initTitle() {
		centerTextLeft = (TextView) findViewById(R.id.centerTextLeft);
		tablineLeft = (TextView) findViewById(R.id.tablineLeft);
		centerTextRight = (TextView) findViewById(R.id.centerTextRight);
		tablineRight = (TextView) findViewById(R.id.tablineRight);
		leftImg = (ImageView) findViewById(R.id.leftImg);
	}

	/**
	 * Codes 1 and 2 create the adapter if needed or refresh it. Codes 21 and 22 only refresh, so
	 * they must be sent after that adapter exists.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Still null when the cached select in initData returned null.
				if (recordAdapter == null) {
					recordAdapter = new WalkRecordAdapter(WalkRecordActivity.this, walkRecordList);
					recordListView.setGroupIndicator(null);
					recordListView.setAdapter(recordAdapter);
				}else{
					recordAdapter.setDate(walkRecordList);
				}
				
				break;
			case 2:
				if (rankAdapter == null) {
					rankAdapter = new WalkRankAdapter(WalkRecordActivity.this,
							walkRankList);
					rankListView.setGroupIndicator(null);
					rankListView.setAdapter(rankAdapter);
					rankListView.expandGroup(0);
				}else{
					// The guard keeps expandGroup(0) from running against an empty rank list.
					if(walkRankList!=null&&walkRankList.size()>0){
						rankAdapter.setDate(walkRankList);
						rankListView.expandGroup(0);
					}
				}
				break;
			case 21:
				recordAdapter.setDate(walkRecordList);
				break;
			case 22:
				rankAdapter.setDate(walkRankList);
				break;
			}
		};
	};

	private void initEvent() {
		centerTextLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tablineLeft.setVisibility(View.VISIBLE);
				tablineRight.setVisibility(View.INVISIBLE);

				if (recordAdapter == null) {
					recordAdapter = new WalkRecordAdapter(
							WalkRecordActivity.this, walkRecordList);
					recordListView.setGroupIndicator(null);
					recordListView.setAdapter(recordAdapter);
				}

				recordListView.setVisibility(View.VISIBLE);
				rankListView.setVisibility(View.GONE);
				recordListView.setClickable(true);

				// Tapping the tab that is already active collapses the open month and always
				// reloads. Arriving from the rank tab reloads only when nothing is cached.
				if (tab == 1) {
					if (recordlastClick != -1) {
						recordListView.collapseGroup(recordlastClick);
					}
					hhp.getOutdoors("1", "0", Constant.getUser().getLinkiid());
					
				}else{
						if(walkRecordList==null||walkRecordList.size()==0){
							hhp.getOutdoors("1", "0", Constant.getUser().getLinkiid());
						}
				}

				tab = 1;

			}
		});

		centerTextRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tablineLeft.setVisibility(View.INVISIBLE);
				tablineRight.setVisibility(View.VISIBLE);
				// On first opening, cached ranks are read, and children are attached only to group
				// 0, the one group this screen expands.
				if (rankAdapter == null) {
					walkRankList = walkRankDB.select();
					if (walkRankList != null && walkRankList.size() > 0) {
						List<WalkRankChild> xlist = walkRankChildDB
								.select(walkRankList.get(0).getDate(),
										Constant.getUser().getLinkiid());
						if (xlist != null) {
							walkRankList.get(0).setWrList(xlist);
						}
					}
				}

				if (rankAdapter == null) {
					rankListView.setGroupIndicator(null);
					rankAdapter = new WalkRankAdapter(WalkRecordActivity.this,
							walkRankList);
					rankListView.setAdapter(rankAdapter);
					if (walkRankList.size() > 0) {
						rankListView.expandGroup(0);
					}
					// Setting tab to 2 here makes the check below send a request on the first
					// visit, even when arriving from the record tab with tab still 1.
					tab = 2;
				}


				recordListView.setVisibility(View.GONE);
				rankListView.setVisibility(View.VISIBLE);
				rankListView.setClickable(true);

				if (tab == 2) {
					hhp.getOutdoors("2", "1", null);
				}else{
					if(walkRankList==null||walkRankList.size()==0){
						hhp.getOutdoors("2", "1", null);
					}
				}

				tab = 2;

			}
		});

		recordListView
				.setOnGroupExpandListener(new OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						// Cached children for the expanded month are shown at once, and a fresh
						// request follows. Its code carries the group index, e.g. group 3 is sent
						// as "X3".
						List<WalKRecordChild> wrlist = walkRecordChildDB.select(
								walkRecordList.get(groupPosition).getYear(),
								walkRecordList.get(groupPosition).getMonth(),
								Constant.getUser().getLinkiid());
						if (wrlist != null && wrlist.size() > 0) {
							walkRecordList.get(groupPosition).setWrList(wrlist);
							handler.sendEmptyMessage(21);
						}
						
						hhp.getPersonalOutdoors("X"+groupPosition, walkRecordList.get(groupPosition)
								.getLinkiid(), walkRecordList
								.get(groupPosition).getYear(), walkRecordList
								.get(groupPosition).getMonth());
						
					}
				});

		rankListView
				.setOnGroupExpandListener(new OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						

					}
				});
		
		rankListView
		.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Only group 0 can be opened. Returning true consumes every header click, so no
				// rank group collapses or expands by tap apart from this call.
				if(groupPosition==0){
					rankListView.expandGroup(groupPosition);
				}
				
				return true;
			}
		});
		
		recordListView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView listView, View view,
					int groupPosition, long id) {
				// Accordion behaviour. With lastClick 2, clicking 5 collapses 2 and expands 5.
				// Clicking 5 again toggles it. The first click ever just expands.
				if (recordlastClick == -1)
					recordListView.expandGroup(groupPosition);
				if (recordlastClick != -1
						&& recordlastClick != groupPosition) {
					recordListView.collapseGroup(recordlastClick);
					recordListView.expandGroup(groupPosition);
				} else if (recordlastClick == groupPosition) {
					if (recordListView.isGroupExpanded(groupPosition)) {
						recordListView.collapseGroup(groupPosition);
					} else if (!recordListView.isGroupExpanded(groupPosition)) {
						recordListView.expandGroup(groupPosition);
					}
				}


				recordlastClick = groupPosition;
				// True stops the list's default toggle, which would otherwise undo the expand or
				// collapse done above.
				return true;
			}
		});
		
		recordListView.setOnChildClickListener(new OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent,
					View v, int groupPosition, int childPosition, long id) {
				// Opens the detail screen for the tapped child. The child object is passed
				// serialized under "walkrecord" with type "0".
				Intent intent = new Intent(WalkRecordActivity.this,WalkDetailActivity.class);
				intent.putExtra("type", "0");
				Bundle bundle = new Bundle();
				WalkRecord wr = walkRecordList.get(groupPosition);
				bundle.putSerializable("walkrecord", wr.getWrList().get(childPosition));
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
				
				// False leaves the click unconsumed after the detail screen has been started.
				return false;
			}
			
		});

		leftImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back image closes the screen with the same exit animation as the back key.
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
			}
		});
	}

	private void initData() {
		rankListView = (ExpandableListView) findViewById(R.id.rankListView);
		recordListView = (ExpandableListView) findViewById(R.id.recordListView);

		walkRecordDB = new WalkRecordDB(this);
		walkRecordChildDB = new WalkRecordChildDB(this);
		walkRankDB = new WalkRankDB(this);
		walkRankChildDB = new WalkRankChildDB(this);

		// Cached records are shown before the network call below. If this select returns null,
		// handler case 1 builds the adapter once data arrives.
		walkRecordList = walkRecordDB.select(Constant.getUser().getLinkiid());
		if (walkRecordList != null) {
			recordListView.setGroupIndicator(null);
			recordAdapter = new WalkRecordAdapter(this, walkRecordList);
			recordListView.setAdapter(recordAdapter);
		}

		hhp = new HttpHelper(this);
		hhp.setOnNetListener(new onNetListener() {

			@Override
			public void onSuccess(String code, String json) {
				// The parser stores the reply in walkRecordDB, and the list is then re-read from
				// the database for this user instead of taking the parsed list, so the view
				// matches stored rows.
				if ("1".equals(code)) {
					List<WalkRecord> walkRecords = JSONParser
							.getWalkRecordList(json, walkRecordDB);
					if (walkRecords != null && walkRecords.size() > 0) {
						walkRecordList = walkRecordDB.select(Constant
								.getUser().getLinkiid());
						handler.sendEmptyMessage(1);
					}
				}
				// Unlike records, the parsed rank list is used directly. Message 2 binds or
				// refreshes the adapter, and 22 refreshes it again.
				if ("2".equals(code)) {
					List<WalkRank> walkRanks = JSONParser.getWalkRankList(json,
							walkRankDB, walkRankChildDB);

					if (walkRanks != null && walkRanks.size() > 0) {
						walkRankList = walkRanks;
						handler.sendEmptyMessage(2);
						handler.sendEmptyMessage(22);
					}
				}
				// Only the per-month requests carry "X", so "1" and "2" never reach this branch.
				// "X3" is stripped to 3, and that group's year and month select the children,
				// re-read from the database after parsing.
				if(code.contains("X")){
					int position = Integer.parseInt(code.replace("X", "").trim());
					List<WalKRecordChild> xlist = JSONParser.getWalkRecordChildList(json,
							walkRecordChildDB, walkRecordList.get(position).getYear(), walkRecordList.get(position).getMonth());
					if (xlist != null && xlist.size() > 0) {
						xlist = walkRecordChildDB.select(walkRecordList.get(position).getYear(), walkRecordList.get(position).getMonth(),
								Constant.getUser().getLinkiid());
						walkRecordList.get(position).setWrList(xlist);
						handler.sendEmptyMessage(21);
					}
				}
			}

			// 网络请求失败
			@Override
			public void onNetFailure(String code, String response) {

			}

			// 网络请求错误
			@Override
			public void onError(String code, String error) {

			}
		});
		// The initial refresh of the record tab, which is the tab shown first (tab starts at 1).
		hhp.getOutdoors("1", "0", Constant.getUser().getLinkiid());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(0, R.anim.close_right_out);
	}

	@Override
	protected void onDestroy() {
		// Each of the four database helpers opened in initData is closed here, with null checks in
		// case the activity is destroyed before initData assigned them.
		super.onDestroy();
		if (walkRecordDB != null) {
			walkRecordDB.close();
		}
		if(walkRecordChildDB!=null){
			walkRecordChildDB.close();
		}
		if (walkRankDB != null) {
			walkRankDB.close();
		}
		if(walkRankChildDB!=null){
			walkRankChildDB.close();
		}
	}
}
