/*
 * Shows three story feeds in one fragment (two XListViews and a pull-to-refresh grid) and
 * publishes a story by uploading its files one at a time, then committing it. Every request goes
 * through one HttpHelper. Its listener branches on a request code: "10", "11" and "12" are first
 * pages, "21", "22" and "23" are next pages, "16" is an upload, "5" is the commit and "92" is a
 * hot mark. The listener turns each result into a message for the Handler h, and h does the view
 * work. Paging uses position1..3 with the page sizes count and count2; fetched pages pass through
 * mlist1..3 into sList1..3, which the adapters display. Publishing starts in onResume and advances
 * on each "16" success, with countUpload as a cursor over Constant's path and file-name lists.
 */
package com.belvafen.test;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvafen.activity.story.MyPageActivity;
import com.belvafen.activity.story.PublishStoryActivity;
import com.belvafen.activity.story.StoryDetailActivity;
import com.belvafen.adapter.GridViewAdapter;
import com.belvafen.adapter.MyListAdapter;
import com.belvafen.db.HotDB;
import com.belvafen.eneity.Story;
import com.belvafen.image.cache.Utils;
import com.belvafen.net.HttpHelper;
import com.belvafen.net.NetConstant;
import com.belvafen.view.XListView;
import com.belvafen.view.gridview.PullToRefreshLayout;
import com.belvafen.view.gridview.PullableGridView;
import com.pelrira.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class PageFragment2 extends Fragment {

	/**
	 * A fragment the system recreates is built with the no-argument constructor and takes its
	 * activity and the title bar's right button in onCreateView; the lint check is suppressed for
	 * this one.
	 */
	@SuppressLint("ValidFragment")
	public PageFragment2(Context context, ImageView rightImg) {
		// The context stored here is replaced by getActivity() when onCreateView first inflates,
		// so only rightImg from this constructor is kept.
		this.context = context;
		this.rightImg = rightImg;
	}

	/**
	 * With this constructor rightImg stays null until onCreateView looks it up in the activity's
	 * own layout.
	 */
	public PageFragment2() {
	}

	/**
	 * Used for toasts, intents, adapters and colour lookups; on first inflation it is set to the
	 * hosting activity.
	 */
	private Context context;
	private ImageView rightImg;
	/**
	 * Cached root view; later onCreateView calls return it as is, so views, adapters and loaded
	 * lists carry over.
	 */
	private View rootView;
	private PullToRefreshLayout pullToRefreshLayout;
	private FrameLayout addFrame;
	private TextView addState;
	private Button addBtn;
	private LinearLayout bgShow;
	private TextView tabline1;
	private TextView tabline2;
	private TextView tabline3;
	private LinearLayout mLinearLayout1;
	private LinearLayout mLinearLayout2;
	private LinearLayout mLinearLayout3;
	private LinearLayout mLinearLayout31;
	private LinearLayout mLinearLayout21;
	private LinearLayout mLinearLayout11;
	private TextView tab_tujian;
	private TextView tab_remen;
	private TextView tab_guanzhu;
	/**
	 * Holds the three tab labels; initEvnent gives each the same click listener, which branches on
	 * the view id.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();
	/**
	 * Selected tab: 0 is tab_tujian with tListview, 1 is tab_remen with the grid, 2 is tab_guanzhu
	 * with gzListview. Message 7, message 92 and onResume use it to pick which adapter to reload
	 * or redraw.
	 */
	private int currenttab = 0;
	/**
	 * Static so the static getters at the end can return it; each inflation of the root overwrites
	 * it.
	 */
	private static XListView tListview;
	private static XListView gzListview;
	/**
	 * A null adapter means the tab shows no list. Failure and empty branches test it to choose
	 * between the full-panel message and plain list feedback.
	 */
	private MyListAdapter myAdapter1;
	private GridViewAdapter myAdapter2 = null;
	private MyListAdapter myAdapter3;
	static PullableGridView pullableGridView;
	/**
	 * Lists the adapters display; a first-page result replaces or sets them, and a next page is
	 * appended by the handler.
	 */
	private List<Story> sList1 = new ArrayList<Story>();
	private List<Story> sList2 = new ArrayList<Story>();
	private List<Story> sList3 = new ArrayList<Story>();
	/**
	 * Offset of the last page asked for. Load-more adds the page size before sending, and a failed
	 * request subtracts it again so the next try asks for the same offset; for example 0 goes to
	 * 10 on load-more and back to 0 on failure.
	 */
	private int position1 = 0;
	private int position2 = 0;
	private int position3 = 0;
	/**
	 * Page size for both XListViews; a first or next page with fewer rows than this ends paging
	 * for that list.
	 */
	private int count = 10;
	/**
	 * Page size for the grid, used both as the request size and as the offset step.
	 */
	private int count2 = 16;
	/**
	 * Cleared by message 42 when a grid page comes back short; set again by a fresh "12" first
	 * page. MyRefreshListener checks it before asking for more.
	 */
	private boolean isRmCanLoadMore = true;
	private HotDB hotDB;
	private HttpHelper hhp;
	/**
	 * Index of the next entry of Constant.getPathList() to upload. publicStory and message 3 reset
	 * it to 0.
	 */
	public int countUpload = 0;
	/**
	 * Name of the thumbnail uploaded after a video file. It becomes the second name in the commit
	 * and is cleared after the commit and on failure (message 4).
	 */
	private String videoPreview = null;
	private TextView textInfo1;
	private TextView textInfo2;
	private ProgressBar progressInfo1;
	private ProgressBar progressInfo2;
	private ImageView imgInfo3;

	private ProgressBar progressInfo3;
	private TextView textInfo3;

	/**
	 * Views can have only one parent, so a cached root is detached from its previous container
	 * before being returned again; attaching a view that still has a parent throws
	 * IllegalStateException.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {

			context = getActivity();
			// Falls back to the title-bar button in the activity's layout when the no-argument
			// constructor was used.
			if (rightImg == null) {
				rightImg = (ImageView) getActivity().findViewById(R.id.rightImg);
			}
			rootView = inflater.inflate(R.layout.fragment_story, null);

			// Views are found before initEvnent attaches listeners to them. hhp is built in
			// initdata before message 81 runs initTuijianList; that message is only queued, so the
			// load starts after this method returns.
			initViews(rootView);
			initEvnent();
			initdata();
			h.sendEmptyMessage(81);

		}
		return rootView;
	}

	/**
	 * One listener serves every request of this fragment. Each callback compares the code and
	 * posts messages to h instead of touching views directly.
	 */
	public void initdata() {
		hotDB = HotDB.getInstance(context);
		hhp = new HttpHelper(context);
		hhp.setOnNetListener(new HttpHelper.onNetListener() {

			@Override
			public void onSuccess(String code, String json) {
				// Next page for tab 0. A page shorter than count sends 41 to show the end footer;
				// a non-empty page sends 21 to append it and 31 to stop the footer spinner. For
				// example, 7 stories send 41, 21 and 31.
				if (code.equals("21")) {
					mlist1 = JSONParser.getStoryFromJSON(json, context);
					if (mlist1.size() < count) {
						h.sendEmptyMessage(41);
					}
					if (mlist1 != null && mlist1.size() > 0) {
						h.sendEmptyMessage(21);
						h.sendEmptyMessage(31);
					}
				}
				// Next page for tab 2, handled like "21" but through gzListview and messages 43,
				// 23 and 33.
				if (code.equals("23")) {
					mlist3 = JSONParser.getStoryFromJSON(json, context);
					if (mlist3.size() < count) {
						h.sendEmptyMessage(43);
					}
					if (mlist3 != null && mlist3.size() > 0) {
						h.sendEmptyMessage(23);
						h.sendEmptyMessage(33);
					}
				}
				if (code.equals("22")) {
					mlist2 = JSONParser.getStoryFromJSON(json, context);
					// The grid uses its own page size, count2. Message 22 also ends the loading
					// when the page is empty.
					if (mlist2.size() < count2) {
						h.sendEmptyMessage(42);
					}
					h.sendEmptyMessage(22);
				}
				// First page for tab 0 resets the offset. A non-empty page replaces sList1, and
				// message 0 builds a new adapter. An empty page shows the empty panel (111) only
				// when no list is shown yet; otherwise the old list stays.
				if (code.equals("10")) {
					position1 = 0;
					List<Story> xList1 = JSONParser.getStoryFromJSON(json,
							context);
					if (xList1 != null && xList1.size() > 0) {
						sList1 = xList1;

						h.sendEmptyMessage(0);
					} else {
						if (myAdapter1 == null) {
							h.sendEmptyMessage(111);
						}
					}
				}
				// First page for tab 2; message 2 itself handles an empty result by showing
				// imgInfo3.
				if (code.equals("11")) {
					position3 = 0;
					sList3 = JSONParser.getStoryFromJSON(json, context);
					if (sList3 == null || sList3.size() < 0) {
						if (myAdapter3 == null) {
							h.sendEmptyMessage(201);
						}
					} else {
						h.sendEmptyMessage(2);
					}
				}
				// First page for the grid; it also re-enables paging that a short page had
				// switched off.
				if (code.equals("12")) {
					position2 = 0;
					isRmCanLoadMore = true;
					List<Story> xList2 = JSONParser.getStoryFromJSON(json,
							context);
					if (xList2 != null && xList2.size() > 0) {
						sList2 = xList2;
						h.sendEmptyMessage(1);
					} else {
						if (myAdapter2 == null) {
							h.sendEmptyMessage(121);
						}
					}
				}
				// A hot mark was recorded; message 92 redraws the current tab's adapter.
				if (code.equals("92")) {

					h.sendEmptyMessage(92);

				}
				// The commit counts as a success when the response text contains the character
				// "0". Message 3 shows success; after a 3000 ms sleep on the callback's thread,
				// message 6 clears the publish state and hides the bar.
				if (code.equals("5") && json != null
						&& json.contains("0")) {
					h.sendEmptyMessage(3);
					try {
						Thread.sleep(3000);
						h.sendEmptyMessage(6);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				// "16": one file uploaded; upload the next one or commit the story
				if (code.equals("16")) {

					// A null path list means message 3, 6 or 7 has already cleared the publish
					// state, so late upload results do nothing.
					if (Constant.getPathList() != null) {

						if (countUpload < Constant.getPathList().size()) {
							// Media type "0" is uploaded as type 1 and "1" as type 2; any other
							// value keeps type 1.
							int type = 1;

							if (Constant.getMediaType().equals("0")) {
								type = 1;
							} else if (Constant.getMediaType().equals("1")) {
								type = 2;
							}

							// Sample size passed to Utils.getBitmapOption and to the upload. For
							// example, a 500 KB file gets 4 and a 3000 KB file gets 8. A missing
							// file keeps 1.
							int bts = 1;

							if (type == 1) {

								// sample size chosen by file size
								File f = new File(Constant.getPathList().get(
										countUpload));
								if (f.exists()) {
									if (f.length() < 140 * 1024) {
										bts = 1;
									} else if (f.length() < 200 * 1024) {
										bts = 2;
									} else if (f.length() < 640 * 1024) {
										bts = 4;
									} else if (f.length() < 1200 * 1024) {
										bts = 6;
									} else if (f.length() < 2560 * 1024) {
										bts = 8;
									} else {
										bts = 8;
									}

								}
								// Decoded only to read its width and height, then recycled. The
								// name becomes width, "h", height, "h" and the timestamp name, for
								// example "800h600h" followed by the timestamp name.
								Bitmap bm = BitmapFactory
										.decodeFile(
												Constant.getPathList().get(
														countUpload),
												Utils.getBitmapOption(bts));
								// This local int h hides the handler field h until the end of this
								// block.
								int w = bm.getWidth();
								int h = bm.getHeight();
								bm.recycle();
								String name = DateFormat.format(
										"yyyyMMdd_hhmmss", new Date())
										+ ".png";
								if (w == 0 || h == 0) {
									Constant.getFileNameList().set(
											countUpload,
											name);
								} else {
									Constant.getFileNameList().set(
											countUpload,
											w + "h" + h + "h" + name);
								}

							}

							// Sent with code "16", so its success comes back into this branch.
							// countUpload advances after sending so that the next callback picks
							// the next index.
							hhp.upload("16", Constant.getPathList().get(
									countUpload), type, bts, Constant
									.getFileNameList().get(countUpload));
							countUpload++;
						} else {
							// All files are sent. For a video, when exactly one file has been
							// sent, a thumbnail of the first path is saved and uploaded as an
							// extra file. countUpload then becomes 2, so the next "16" success
							// goes on to the commit.
							if (Constant.getMediaType().equals("1")
									&& countUpload == 1) {
								Bitmap b = Utils.getVideoThumbnail(Constant
										.getPathList().get(0), 1);
								File f = Utils.saveBitmap(b, b.getWidth(),
										b.getHeight());
								videoPreview = f.getName();
								hhp.upload("16", f.getAbsolutePath(), 2, 2,
										f.getName());
								countUpload++;
							} else {

								// Builds the file names for the commit. For images they are the
								// stored names in order. For a video, the first name is the video
								// path's last segment and the second is the thumbnail's name, if
								// one was uploaded.
								String[] strs = null;
								if (Constant.getMediaType().equals("0")) {
									strs = new String[Constant.getPathList()
											.size()];
									for (int i = 0; i < Constant
											.getFileNameList().size(); i++) {
										String s = Constant.getFileNameList()
												.get(i).toString();
										strs[i] = new String(s);
									}
								} else if (Constant.getMediaType().equals("1")) {

									if (videoPreview != null
											&& !videoPreview.equals("")) {
										strs = new String[2];
									} else {
										strs = new String[1];
									}

									// Takes the last path segment; for example "/sdcard/a/v.mp4"
									// gives "v.mp4".
									String s = Constant.getPathList().get(0)
											.split("/")[Constant.getPathList()
											.get(0).split("/").length - 1];
									strs[0] = new String(s);
									if (strs.length == 2) {
										strs[1] = videoPreview;
									}
								}

								// A blank or null nickname is replaced with a fixed placeholder
								// name before committing.
								String nickname = Constant.getUser()
										.getNickname();
								if (nickname == null
										|| nickname.trim().length() == 0) {
									nickname = "匿名";
								}
								// Commit request with code "5"; its success and failure are
								// handled in the "5" branches of this listener.
								hhp.commitStory("5", Constant.getUser()
										.getLinkiid(), nickname, Constant
										.getMcontext(), "1",
										Constant.getMediaType(), strs, Constant
												.getMtitle());

								// Cleared so that a later publish without a thumbnail does not
								// reuse this name.
								videoPreview = null;
							}
						}
					}

				}
			}

			// First-page failures stop the refresh and, when no list is shown, show the retry
			// panel. Next-page failures roll back the offset and stop the footer. Upload and
			// commit failures show the failure bar (4). Every listed code also shows the error
			// text as a toast.
			@Override
			public void onNetFailure(String code, String error) {
				if (code.equals("10")) {
					h.sendEmptyMessage(101);
					if (myAdapter1 == null) {
						h.sendEmptyMessage(112);
					}
					Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}

				if (code.equals("11")) {
					h.sendEmptyMessage(103);
					if (myAdapter3 == null) {
						h.sendEmptyMessage(202);
					}
					Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
				if (code.equals("12")) {
					h.sendEmptyMessage(102);
					if (myAdapter2 == null) {
						h.sendEmptyMessage(122);
					}
					Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
				if (code.equals("5")) {
					Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
					h.sendEmptyMessage(4);
				}
				if (code.equals("16")) {
					Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
					h.sendEmptyMessage(4);

				}
				if (code.equals("21")) {
					Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
					h.sendEmptyMessage(31);

					// Undoes the advance made in onLoadMore; for example 20 returns to 10, so the
					// next pull asks for the same page.
					position1 -= count;
				}
				if (code.equals("23")) {
					Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
					h.sendEmptyMessage(33);
					position3 -= count;

				}

				if (code.equals("22")) {
					Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
					// The grid steps by count2, so its rollback uses count2; message 104 ends the
					// grid's load-more with status 1.
					position2 -= count2;
					h.sendEmptyMessage(104);
				}

			}

			// Same handling as onNetFailure, without the toast.
			@Override
			public void onError(String code, String error) {
				if (code.equals("10")) {
					h.sendEmptyMessage(101);
					if (myAdapter1 == null) {
						h.sendEmptyMessage(112);
					}

				}

				if (code.equals("11")) {
					h.sendEmptyMessage(103);

					if (myAdapter3 == null) {
						h.sendEmptyMessage(202);
					}
				}
				if (code.equals("12")) {
					h.sendEmptyMessage(102);
					if (myAdapter2 == null) {
						h.sendEmptyMessage(122);
					}
				}
				if (code.equals("5")) {
					h.sendEmptyMessage(4);
				}
				if (code.equals("16")) {
					h.sendEmptyMessage(4);

				}
				if (code.equals("21")) {
					position1 -= count;
					h.sendEmptyMessage(31);
				}
				if (code.equals("23")) {
					position3 -= count;
					h.sendEmptyMessage(33);

				}

				if (code.equals("22")) {
					position2 -= count2;
					h.sendEmptyMessage(104);
				}

			}

		});
	}

	public void initViews(View view) {

		tab_tujian = (TextView) view.findViewById(R.id.tab_tujian);
		tab_remen = (TextView) view.findViewById(R.id.tab_remen);
		tab_guanzhu = (TextView) view.findViewById(R.id.tab_guanzhu);
		mLinearLayout1 = (LinearLayout) view.findViewById(R.id.mLinearLayout1);
		mLinearLayout2 = (LinearLayout) view.findViewById(R.id.mLinearLayout2);
		mLinearLayout3 = (LinearLayout) view.findViewById(R.id.mLinearLayout3);
		mLinearLayout31 = (LinearLayout) view
				.findViewById(R.id.mLinearLayout31);
		mLinearLayout21 = (LinearLayout) view
				.findViewById(R.id.mLinearLayout21);
		mLinearLayout11 = (LinearLayout) view
				.findViewById(R.id.mLinearLayout11);

		progressInfo1 = (ProgressBar) view.findViewById(R.id.progressInfo1);
		textInfo1 = (TextView) view.findViewById(R.id.textInfo1);

		progressInfo2 = (ProgressBar) view.findViewById(R.id.progressInfo2);
		textInfo2 = (TextView) view.findViewById(R.id.textInfo2);

		progressInfo3 = (ProgressBar) view.findViewById(R.id.progressInfo3);
		textInfo3 = (TextView) view.findViewById(R.id.textInfo3);

		tabline1 = (TextView) view.findViewById(R.id.tabline1);
		tabline2 = (TextView) view.findViewById(R.id.tabline2);
		tabline3 = (TextView) view.findViewById(R.id.tabline3);
		// Tab labels are collected for initEvnent; their order does not matter because the
		// listener switches on the view id.
		viewList.add(tab_tujian);
		viewList.add(tab_remen);
		viewList.add(tab_guanzhu);
		// Assigns the static list and grid fields read by the static getters.
		tListview = (XListView) view.findViewById(R.id.tListview);
		gzListview = (XListView) view.findViewById(R.id.gzListview);
		pullToRefreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);
		pullableGridView = (PullableGridView) view
				.findViewById(R.id.content_view);
		addFrame = (FrameLayout) view.findViewById(R.id.addFrame);
		addState = (TextView) view.findViewById(R.id.addState);
		addBtn = (Button) view.findViewById(R.id.addBtn);
		bgShow = (LinearLayout) view.findViewById(R.id.bgShow);

		imgInfo3 = (ImageView) view.findViewById(R.id.imgInfo3);

	}

	/**
	 * With no adapter yet, shows the loading panel; otherwise hides it and leaves the current list
	 * visible while the request runs. The request matches the one onRefresh sends in message 0, so
	 * both land in the "10" first-page path.
	 */
	public void initTuijianList() {
		if (myAdapter1 == null) {
			mLinearLayout11.setVisibility(View.VISIBLE);
			progressInfo1.setVisibility(View.VISIBLE);
			textInfo1.setVisibility(View.VISIBLE);
			textInfo1.setText("故事加载中...");
		} else {
			mLinearLayout11.setVisibility(View.GONE);
		}
		position1 = 0;
		hhp.getStoryList("10", "1", "0", "0", count + "", "");

	}

	/**
	 * Like initTuijianList, but also hides imgInfo3, which an earlier empty result may have shown,
	 * and sends the current user's id with the request.
	 */
	public void initGzList() {
		if (myAdapter3 == null) {
			mLinearLayout31.setVisibility(View.VISIBLE);
			progressInfo3.setVisibility(View.VISIBLE);

			textInfo3.setVisibility(View.VISIBLE);
			textInfo3.setText("故事加载中...");
			imgInfo3.setVisibility(View.GONE);

		} else {
			mLinearLayout31.setVisibility(View.GONE);
		}
		position3 = 0;
		hhp.getStoryList("11", "0", "2", "0", count + "", Constant.getUser()
				.getLinkiid());

	}

	/**
	 * First grid page with code "12", using count2 as the page size.
	 */
	public void initRmGrid() {

		if (myAdapter2 == null) {
			mLinearLayout21.setVisibility(View.VISIBLE);
			progressInfo2.setVisibility(View.VISIBLE);

			textInfo2.setVisibility(View.VISIBLE);
			textInfo2.setText("故事加载中...");

		} else {
			mLinearLayout21.setVisibility(View.GONE);
		}
		position2 = 0;
		hhp.getStoryList("12", "1", "1", "0", count2 + "", "");
	}

	/**
	 * A tab click shows the chosen tab. Only the tab_tujian branch calls showLeftView, when
	 * leftIsNotShowing returns false. The three status labels retry a load, and rightImg opens the
	 * publish screen.
	 */
	public void initEvnent() {
		for (int i = 0; i < viewList.size(); i++) {
			viewList.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.tab_tujian:
						if (!Constant.getmSlidingMenu().leftIsNotShowing()) {
							Constant.getmSlidingMenu().showLeftView();
						}

						// Hides every tab's line and content first, so exactly one tab is shown
						// after each click.
						setViewVisible();
						tabline1.setVisibility(View.VISIBLE);
						mLinearLayout1.setVisibility(View.VISIBLE);
						// reload only when the tab is already shown or has no data yet
						if (currenttab == 0 || myAdapter1 == null) {
							currenttab = 0;
							h.sendEmptyMessage(81);

						} else {
							currenttab = 0;
						}
						break;
					case R.id.tab_remen:
						setViewVisible();
						tabline2.setVisibility(View.VISIBLE);
						mLinearLayout2.setVisibility(View.VISIBLE);
						// Same rule as tab_tujian: a reload only when the tab is already selected
						// or has no adapter.
						if (currenttab == 1 || myAdapter2 == null) {

							currenttab = 1;
							h.sendEmptyMessage(82);
						} else {
							currenttab = 1;
						}
						break;
					case R.id.tab_guanzhu:
						setViewVisible();
						tabline3.setVisibility(View.VISIBLE);
						mLinearLayout3.setVisibility(View.VISIBLE);
						if (currenttab == 2 || myAdapter3 == null) {
							currenttab = 2;
							h.sendEmptyMessage(83);
						} else {
							currenttab = 2;
						}
						break;

					default:
						break;
					}
				}
			});
		}
		// Reloads only when the label holds the network-error text that message 112 sets; the
		// empty-data text does nothing on tap.
		textInfo1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if ("网络错误，点击重新载入".equals(textInfo1.getText())) {
					h.sendEmptyMessage(81);
				}

			}
		});
		textInfo2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if ("网络错误，点击重新载入".equals(textInfo2.getText())) {
					h.sendEmptyMessage(82);
				}

			}
		});
		textInfo3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if ("网络错误，点击重新载入".equals(textInfo3.getText())) {
					h.sendEmptyMessage(83);
				}

			}
		});
		// rightImg lives in the activity's title bar, not in this fragment's layout. It opens
		// PublishStoryActivity with request code 365.
		rightImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				startActivityForResult(new Intent(context,
						PublishStoryActivity.class), 365);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});
	}

	/**
	 * The tab lines use INVISIBLE so that they keep their space and the tab row does not shift;
	 * the content panels use GONE.
	 */
	private void setViewVisible() {
		tabline1.setVisibility(View.INVISIBLE);
		tabline2.setVisibility(View.INVISIBLE);
		tabline3.setVisibility(View.INVISIBLE);
		mLinearLayout1.setVisibility(View.GONE);
		mLinearLayout2.setVisibility(View.GONE);
		mLinearLayout3.setVisibility(View.GONE);

	}

	/**
	 * Opens MyPageActivity with no extras and the same slide-in animation the item clicks use.
	 */
	public void goToActivity() {
		context.startActivity(new Intent(context, MyPageActivity.class));
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Hold the latest next page between the listener and the handler. The handler appends a page
	 * to the shown list and then clears it; with no adapter the page stays here until the next
	 * response overwrites it.
	 */
	private List<Story> mlist1 = new ArrayList<Story>();
	private List<Story> mlist2 = new ArrayList<Story>();
	private List<Story> mlist3 = new ArrayList<Story>();
	// UI updates for the three tabs and the publish bar, keyed by message code
	Handler h = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Appends only when a list is shown. Clearing mlist1 keeps the same page from being
			// appended twice.
			case 21:
				if (myAdapter1 != null) {
					sList1.addAll(mlist1);
					mlist1.clear();
					myAdapter1.notifyDataSetChanged();
				}
				break;
			case 23:
				if (myAdapter3 != null) {
					sList3.addAll(mlist3);
					mlist3.clear();
					myAdapter3.notifyDataSetChanged();
				}
				break;
			// loadmoreFinish(0) here and loadmoreFinish(1) in message 104 end the grid's load-more
			// with different statuses.
			case 22:
				if (myAdapter2 != null) {
					if (pullToRefreshLayout != null) {
						pullToRefreshLayout.loadmoreFinish(0);
					}
					sList2.addAll(mlist2);
					mlist2.clear();
					myAdapter2.notifyDataSetChanged();
				}
				break;

			case 31:

				tListview.stopLoadMore();

				break;
			case 33:

				gzListview.stopLoadMore();
				break;
			// A short next page: switches the footer to its end state and turns off pull-to-load.
			case 41:
				tListview.changeFooter(context, true);
				tListview.setPullLoadEnable(false);
				break;
			case 42:
				pullableGridView.setCanLoadMore(false);
				isRmCanLoadMore = false;
				break;
			case 43:
				gzListview.changeFooter(context, true);
				gzListview.setPullLoadEnable(false);
				break;
			// A new adapter is built over sList1 on every first page, and its click and refresh
			// listeners are installed again each time.
			case 0:
				myAdapter1 = new MyListAdapter(PageFragment2.this, context,
						sList1);
				mLinearLayout11.setVisibility(View.GONE);
				tListview.setVisibility(View.VISIBLE);
				tListview.setPullLoadEnable(true);
				tListview.setPullRefreshEnable(true);
				tListview.stopRefresh();
				tListview.setOnScrollListener(new PauseOnScrollListener(
						ImageLoader.getInstance(), false, false));
				tListview.setAdapter(myAdapter1);
				tListview.changeFooter(context, false);
				// For example, 6 stories show the end footer with pull-to-load off, and 10 stories
				// leave pull-to-load on.
				if (sList1.size() < count) {
					tListview.changeFooter(context, true);
					tListview.setPullLoadEnable(false);
				} else {
					tListview.setPullLoadEnable(true);
				}
				myAdapter1
						.setOnItemClickListener(new MyListAdapter.onItemClickListener() {

							@Override
							public void onMyPageClick(String code, Story story) {
								Intent intent = new Intent();
								intent.setClass(context, MyPageActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("story", story);
								intent.putExtras(bundle);
								context.startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
							}

							// Opens the story detail, raises the locally stored browse count and
							// sends a hot mark.
							@Override
							public void onItemClick(String code, Story story,
									int arg1) {
								Intent intent = new Intent();
								intent.setClass(context,
										StoryDetailActivity.class);
								Bundle bundle = new Bundle();
								// The count is stored as text and raised only when HotDB already
								// has a value; for example "4" becomes "5". Text that is not a
								// number makes parseInt throw NumberFormatException.
								String brownCount = hotDB.getBrows(
										story.getStoryid(), Constant.getUser().getLinkiid());
								if (brownCount != null
										&& !brownCount.equals("")) {
									int newCount = Integer.parseInt(brownCount) + 1;
									hotDB.updateBrows(story.getStoryid(),
											newCount + "", Constant.getUser().getLinkiid());
								}
								bundle.putSerializable("story", story);
								intent.putExtras(bundle);
								startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
								// Hot mark with code "92"; its success sends message 92, which
								// redraws the current tab.
								hhp.setHot("92", Constant.getUser().getLinkiid(), story.getId()
										, "2");
							}
						});
				tListview.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {

						// A pull-down refresh asks for offset 0 with code "10", so it goes through
						// the same first-page path and replaces sList1.
						hhp.getStoryList("10", "1", "0", "0", count + "", "");
					}

					@Override
					public void onLoadMore() {

						// Advances the offset before asking; a failure rolls it back in the "21"
						// branches.
						position1 += count;
						hhp.getStoryList("21", "1", "0", position1 + "", count
								+ "", "");

					}
				});

				break;

			// Grid first page: ends any pull refresh with status 0, then allows load-more only for
			// a full page of 16.
			case 1:
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout.refreshFinish(0);
				}
				if (sList2.size() < count2) {
					pullableGridView.setCanLoadMore(false);
				} else {
					pullableGridView.setCanLoadMore(true);
				}
				myAdapter2 = new GridViewAdapter(context, sList2);
				mLinearLayout21.setVisibility(View.GONE);
				pullableGridView.setVisibility(View.VISIBLE);
				pullableGridView.setAdapter(myAdapter2);
				pullToRefreshLayout
						.setOnRefreshListener(new MyRefreshListener());
				// The clicked row is read from sList2 by its adapter position, which indexes the
				// list the adapter was given.
				pullableGridView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								if (!Constant.getmSlidingMenu()
										.leftIsNotShowing()) {
									Constant.getmSlidingMenu().showLeftView();
								}
								Intent intent = new Intent();
								intent.setClass(context,
										StoryDetailActivity.class);
								Bundle bundle = new Bundle();
								String brownCount = hotDB.getBrows(
										sList2.get(position).getStoryid(), Constant.getUser().getLinkiid());
								if (brownCount != null
										&& !brownCount.equals("")) {
									int newCount = Integer.parseInt(brownCount) + 1;
									hotDB.updateBrows(sList2.get(position)
											.getStoryid(), newCount + "", Constant.getUser().getLinkiid());
								}
								bundle.putSerializable("story", sList2
										.get(position));
								intent.putExtras(bundle);
								startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
								hhp.setHot("92", Constant.getUser().getLinkiid(), sList2.get(position)
										.getId(), "2");
							}
						});
				break;

			// An empty result hides the panel and the list, shows imgInfo3 and leaves without
			// building an adapter.
			case 2:
				if (sList3.size() == 0) {
					mLinearLayout31.setVisibility(View.GONE);
					progressInfo3.setVisibility(View.GONE);
					textInfo3.setVisibility(View.GONE);
					textInfo3.setText("暂无数据");
					imgInfo3.setVisibility(View.VISIBLE);
					gzListview.setVisibility(View.GONE);
					myAdapter3 = null;
					break;
				}
				myAdapter3 = new MyListAdapter(PageFragment2.this, context,
						sList3);
				mLinearLayout31.setVisibility(View.GONE);
				gzListview.setVisibility(View.VISIBLE);
				gzListview.changeFooter(context, false);
				if (sList3.size() < count) {
					gzListview.changeFooter(context, true);
					gzListview.setPullLoadEnable(false);
				} else {
					gzListview.setPullLoadEnable(true);
				}
				gzListview.stopRefresh();
				gzListview.setPullRefreshEnable(true);
				gzListview.setAdapter(myAdapter3);
				myAdapter3
						.setOnItemClickListener(new MyListAdapter.onItemClickListener() {

							@Override
							public void onMyPageClick(String code, Story story) {
								Intent intent = new Intent();
								intent.setClass(context, MyPageActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("story", story);
								intent.putExtras(bundle);
								context.startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
							}

							@Override
							public void onItemClick(String code, Story story,
									int arg1) {
								Intent intent = new Intent();
								intent.setClass(context,
										StoryDetailActivity.class);
								Bundle bundle = new Bundle();
								String brownCount = hotDB.getBrows(
										story.getStoryid(), Constant.getUser().getLinkiid());
								if (brownCount != null
										&& !brownCount.equals("")) {
									int newCount = Integer.parseInt(brownCount) + 1;
									hotDB.updateBrows(story.getStoryid(),
											newCount + "", Constant.getUser().getLinkiid());
								}
								bundle.putSerializable("story", story);
								intent.putExtras(bundle);
								startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
								hhp.setHot("92", Constant.getUser().getLinkiid(), story.getId()
										, "2");
							}
						});
				gzListview.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {

						hhp.getStoryList("11", "0", "2", "0", count + "",
								Constant.getUser().getLinkiid());
					}

					@Override
					public void onLoadMore() {

						position3 += count;
						hhp.getStoryList("23", "0", "2", position3 + "", count
								+ "", Constant.getUser().getLinkiid());

					}
				});
				break;

			// Publish succeeded: drops the file lists, shows the success bar and a button that
			// sends message 7. countUpload is reset for the next publish.
			case 3:
				Constant.setFileNameList(null);
				Constant.setPathList(null);
				addState.setText("发布成功");
				addState.setTextColor(context.getResources().getColor(
						R.color.text_green));
				addBtn.setTextColor(context.getResources().getColor(
						R.color.text_green));
				addBtn.setText("查看");
				addBtn.setBackgroundResource(R.drawable.story_release_btn_true);
				addBtn.setVisibility(View.VISIBLE);
				addBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						h.sendEmptyMessage(7);
					}
				});
				countUpload = 0;
				break;
			// Shows the publish bar in its in-progress state and hides its button until the result
			// arrives.
			case 5:
				addFrame.setVisibility(View.VISIBLE);
				addState.setText("故事发布中...");
				addState.setTextColor(context.getResources().getColor(
						R.color.story_publishing));
				addBtn.setVisibility(View.GONE);
				break;
			// Publish failed: the button shows the in-progress bar again and calls publicStory.
			// publicStory restarts at index 0 and skips leading paths that are already on the
			// server.
			case 4:
				videoPreview = null;
				addState.setText("发布失败");
				addState.setTextColor(context.getResources().getColor(
						R.color.story_error));
				addBtn.setTextColor(context.getResources().getColor(
						R.color.story_error));
				addBtn.setText("重新发布");
				addBtn.setBackgroundResource(R.drawable.story_release_btn_false);
				addBtn.setVisibility(View.VISIBLE);
				addBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						h.sendEmptyMessage(5);
						publicStory();

					}
				});

				break;
			// Clears every publish field in Constant and hides the bar; message 3's 3000 ms delay
			// leads here.
			case 6:
				Constant.setMediaType(null);
				Constant.setMtitle(null);
				Constant.setMcontext(null);
				Constant.setPathList(null);
				Constant.setFileNameList(null);
				addFrame.setVisibility(View.GONE);

				break;
			// Clears the publish fields like message 6, then reloads the current tab's first page.
			case 7:
				Constant.setMediaType(null);
				Constant.setMtitle(null);
				Constant.setMcontext(null);
				Constant.setPathList(null);
				Constant.setFileNameList(null);
				addFrame.setVisibility(View.GONE);
				if (currenttab == 0) {
					h.sendEmptyMessage(81);
				} else if (currenttab == 1) {
					h.sendEmptyMessage(82);
				} else if (currenttab == 2) {
					h.sendEmptyMessage(83);
				}
				break;
			// The first-page loaders go through the handler, so tab clicks, retry taps and message
			// 7 share one path.
			case 81:

				initTuijianList();
				break;

			case 82:

				initRmGrid();
				break;

			case 83:

				initGzList();
				break;

			// Empty first page on tab 2 with no adapter: stops the refresh, hides the list and
			// shows the empty text without the spinner.
			case 201:

				if (gzListview != null) {
					gzListview.stopRefresh();
					gzListview.setPullRefreshEnable(false);
					gzListview.setVisibility(View.GONE);
				}
				mLinearLayout31.setVisibility(View.VISIBLE);
				progressInfo3.setVisibility(View.GONE);
				textInfo3.setVisibility(View.VISIBLE);
				textInfo3.setText("暂无数据");
				myAdapter3 = null;
				break;
			// Network error on tab 2 with no adapter; the label now reacts to taps through the
			// listener set in initEvnent.
			case 202:

				mLinearLayout31.setVisibility(View.VISIBLE);
				progressInfo3.setVisibility(View.GONE);
				textInfo3.setVisibility(View.VISIBLE);
				textInfo3.setText("网络错误，点击重新载入");
				myAdapter3 = null;

				gzListview.setVisibility(View.GONE);

				break;
			// Tab 0 first-page failure while a list is shown: only the pull-refresh header is
			// stopped.
			case 101:
				if (tListview != null) {
					tListview.stopRefresh();
				}

				break;

			// Empty first page on tab 0 with no adapter: hides the list and shows the empty text.
			// It also ends any grid refresh.
			case 111:

				if (tListview != null) {

					tListview.stopRefresh();
					tListview.setPullRefreshEnable(false);
					tListview.setVisibility(View.GONE);
				}
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout.refreshFinish(0);
				}
				mLinearLayout11.setVisibility(View.VISIBLE);
				progressInfo1.setVisibility(View.GONE);
				textInfo1.setVisibility(View.VISIBLE);
				textInfo1.setText("暂无数据");
				myAdapter1 = null;

				break;
			case 112:

				mLinearLayout11.setVisibility(View.VISIBLE);
				progressInfo1.setVisibility(View.GONE);
				textInfo1.setVisibility(View.VISIBLE);
				textInfo1.setText("网络错误，点击重新载入");
				myAdapter1 = null;

				tListview.setVisibility(View.GONE);

				break;
			// Empty grid first page with no adapter: hides the grid and shows the empty text.
			case 121:

				if (pullableGridView != null) {

					pullableGridView.setVisibility(View.GONE);
				}
				mLinearLayout21.setVisibility(View.VISIBLE);
				progressInfo2.setVisibility(View.GONE);
				textInfo2.setVisibility(View.VISIBLE);
				textInfo2.setText("暂无数据");
				myAdapter2 = null;
				break;
			case 122:
				mLinearLayout21.setVisibility(View.VISIBLE);
				progressInfo2.setVisibility(View.GONE);
				textInfo2.setVisibility(View.VISIBLE);
				textInfo2.setText("网络错误，点击重新载入");
				myAdapter2 = null;

				pullableGridView.setVisibility(View.GONE);

				break;
			// Redraws only the current tab; the adapters of the other tabs are redrawn in onResume
			// or on their next load.
			case 92:
				if (currenttab == 0 && myAdapter1 != null) {
					myAdapter1.notifyDataSetChanged();
				}
				if (currenttab == 1 && myAdapter2 != null) {
					myAdapter2.notifyDataSetChanged();
				}
				if (currenttab == 2 && myAdapter3 != null) {
					myAdapter3.notifyDataSetChanged();
				}
				break;
			// Grid first-page failure: ends the pull refresh with status 1.
			case 102:
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout.refreshFinish(1);
				}

				break;
			case 103:
				if (gzListview != null) {
					gzListview.stopRefresh();
				}

				break;
			// No break follows, so control runs into default, which does nothing.
			case 104:
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout.loadmoreFinish(1);
				}

			default:
				;
			}
		};
	};

	/**
	 * A grid pull-down re-requests the first page with code "12". A pull-up asks for the next page
	 * only while isRmCanLoadMore is set; for example position2 goes from 0 to 16 and offset 16 is
	 * requested.
	 */
	private class MyRefreshListener implements
			PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

			hhp.getStoryList("12", "1", "1", "0", count2 + "", "");
		}

		@Override
		public void onLoadMore(
				final PullToRefreshLayout pullToRefreshLayout) {
			if (isRmCanLoadMore) {
				position2 += count2;
				hhp.getStoryList("22", "1", "1", position2 + "", count2 + "",
						"");
			}
		}

	}

	/**
	 * Return the views from the most recent inflation; they are null before any fragment has
	 * inflated its root.
	 */
	public static PullableGridView getrmGridView() {
		return pullableGridView;
	}

	public static XListView gettListView() {
		return tListview;
	}

	public static XListView getgzListView() {
		return gzListview;
	}

	/**
	 * Redraws the selected tab if it shows a list and makes all three views visible. If a publish
	 * is pending, the flag is cleared before publicStory runs, so a second resume does not start a
	 * second publish.
	 */
	@Override
	public void onResume() {

		if (currenttab == 0 && myAdapter1 != null) {
			myAdapter1.notifyDataSetChanged();
			tListview.setVisibility(View.VISIBLE);
			pullableGridView.setVisibility(View.VISIBLE);
			gzListview.setVisibility(View.VISIBLE);
		}
		if (currenttab == 1 && myAdapter2 != null) {
			myAdapter2.notifyDataSetChanged();
			tListview.setVisibility(View.VISIBLE);
			pullableGridView.setVisibility(View.VISIBLE);
			gzListview.setVisibility(View.VISIBLE);
		}
		if (currenttab == 2 && myAdapter3 != null) {
			myAdapter3.notifyDataSetChanged();
			tListview.setVisibility(View.VISIBLE);
			pullableGridView.setVisibility(View.VISIBLE);
			gzListview.setVisibility(View.VISIBLE);
		}
		if (Constant.isPublish()) {
			Constant.setPublish(false);
			h.sendEmptyMessage(5);
			publicStory();
		}
		super.onResume();
	}

	/**
	 * Starts or restarts the upload chain. Leading paths under NetConstant.ROOTURL only get their
	 * stored names, and the first local file is uploaded; each "16" success in initdata's listener
	 * then sends the next file or the commit. With no files, the story is committed at once.
	 */
	public void publicStory() {
		countUpload = 0;
		if (Constant.getPathList() != null
				&& Constant.getPathList().size() >= 1) {
			int type = 1;

			if (Constant.getMediaType().equals("0")) {
				type = 1;
			} else if (Constant.getMediaType().equals("1")) {
				type = 2;
			}

			// files already on the server only need their names
			while (Constant.getPathList().size() > countUpload
					&& Constant.getPathList().get(countUpload)
							.startsWith(NetConstant.ROOTURL)) {
				// The stored name is the path without the ROOTURL prefix; for example ROOTURL
				// followed by "img/a.jpg" gives "img/a.jpg". The loop stops at the first path that
				// does not start with ROOTURL.
				String fileName = Constant.getPathList().get(countUpload)
						.replace(NetConstant.ROOTURL, "").trim();
				Constant.getFileNameList()
						.set(countUpload, fileName);
				System.out.println(countUpload + "====" + fileName);
				countUpload++;
			}

			// Every path was already on the server, so the story is committed directly and no
			// upload is sent.
			if (Constant.getPathList().size() <= countUpload) {
				String[] strs = new String[Constant.getPathList()
						.size()];
				for (int i = 0; i < Constant.getFileNameList()
						.size(); i++) {
					strs[i] = new String(Constant.getFileNameList()
							.get(i).toString());
				}

				String nickname = Constant.getUser()
						.getNickname();

				hhp.commitStory("5", Constant
						.getUser().getLinkiid(), nickname, Constant
						.getMcontext(), "1", Constant.getMediaType(), strs,
						Constant.getMtitle());

				return;
			}

			// Same size bands as the upload chain, except that files from 640 KB up to 2560 KB get
			// 8 here instead of 6 for those under 1200 KB.
			int bts = 1;

			if (type == 1) {

				File f = new File(Constant.getPathList().get(
						countUpload));
				if (f.exists()) {
					if (f.length() < 140 * 1024) {
						bts = 1;
					} else if (f.length() < 200 * 1024) {
						bts = 2;
					} else if (f.length() < 640 * 1024) {
						bts = 4;
					}
					else if(f.length()<2560 * 1024){
						bts = 8;
					} else {
						bts = 8;
					}

				}
				Bitmap bm = BitmapFactory
						.decodeFile(
								Constant.getPathList().get(
										countUpload),
								Utils.getBitmapOption(bts));
				int w = bm.getWidth();
				int h = bm.getHeight();
				// decode larger while narrower than 3/4 of the screen
				while (w < Constant.getScreenWidth() * 3 / 4
						&& bts >= 2) {
					// Each pass halves the sample size and decodes again. For example, on a
					// 1080-wide screen the limit is 810: a 500-wide decode at 8 is redone at 4,
					// giving 1000, which stops the loop, and 4 is then sent with the upload.
					bts = bts / 2;
					bm = BitmapFactory
							.decodeFile(
									Constant.getPathList().get(
											countUpload),
									Utils.getBitmapOption(bts));
					w = bm.getWidth();
					h = bm.getHeight();
				}
				bm.recycle();
				// Names made here end in ".jpg", while the upload chain names later files with
				// ".png".
				String name = DateFormat.format("yyyyMMdd_hhmmss",
						new Date()) + ".jpg";
				if (w == 0 || h == 0) {
					Constant.getFileNameList().set(
							countUpload,
							name);
				} else {
					Constant.getFileNameList().set(
							countUpload,
							w + "h" + h + "h" + name);
				}

			}

			// First upload with code "16"; countUpload moves past it, and the listener continues
			// from that index.
			hhp.upload("16", Constant.getPathList().get(
					countUpload), type, bts, Constant
					.getFileNameList().get(countUpload));
			countUpload++;
		} else {

			// No file list: a blank nickname is replaced with the placeholder name, and the story
			// is committed with a null list of names.
			String nickname = Constant.getUser().getNickname();
			if (nickname == null || nickname.trim().length() == 0) {
				nickname = "匿名";
			}
			hhp.commitStory("5", Constant.getUser()
					.getLinkiid(), nickname, Constant.getMcontext(), "1",
					Constant.getMediaType(), null, Constant.getMtitle());

		}
	}
}
