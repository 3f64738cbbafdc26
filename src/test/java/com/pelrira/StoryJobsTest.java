/*
 * Drives whole user journeys around stories against the local PelriraCenter server. These cover
 * the feed's recommended, hot and followed tabs with paging and pull gestures; the story detail
 * with likes, follows, WeChat sharing and video download; a user's page; publishing photos and
 * video; voice notes; and mood cards. Stories, likes and follows are seeded through api calls, and
 * results are read back from views, from storylist replies and from the server's received log.
 * PageFragment2 hands out its views through static getters, so a feed must be built before they
 * are read. The static helpers near the end are shared with other test classes.
 */
package com.pelrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvafen.activity.first.AddtextMainActivity;
import com.belvafen.activity.first.SelfsefiningActivity;
import com.belvafen.activity.first.VocieRecordActivity;
import com.belvafen.activity.story.MyPageActivity;
import com.belvafen.activity.story.PublishStoryActivity;
import com.belvafen.activity.story.RecordActivity;
import com.belvafen.activity.story.StoryDetailActivity;
import com.belvafen.activity.story.VideoActivity;
import com.belvafen.adapter.GridViewAdapter;
import com.belvafen.adapter.MyListAdapter;
import com.belvafen.adapter.galleryAdapter3;
import com.belvafen.db.HotDB;
import com.belvafen.db.InterestDB;
import com.belvafen.eneity.Pet;
import com.belvafen.eneity.Story;
import com.belvafen.eneity.User;
import com.belvafen.image.aibum.PhotoAlbumActivity;
import com.belvafen.net.NetConstant;
import com.belvafen.test.Constant;
import com.belvafen.test.PageFragment2;
import com.belvafen.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvafen.view.gridview.PullableGridView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.sun.net.httpserver.HttpContext;

import server.PelriraCenter;

public class StoryJobsTest extends AppTestBase {

	@Test
	public void j22_storyFeedRecommendedHotFollowed() throws Exception {
		// Posting order fixes the feed: B1 to B10 by b, then C1. Newest first, page one is C1, B10
		// down to B2, and B1 is row 10.
		User b = signIn("13800002202"), c = signIn("13800002203");
		String b1 = post(b, "B1", "2", "");
		for (int i = 2; i <= 10; i++) {
			post(b, "B" + i, "2", "");
		}
		String c1 = post(c, "C1", "2", "");
		// B1 ends with two likes (c and me) and C1 with one, which orders the hot tab B1 then C1.
		api("sethot", "type=0&linkiid=" + c.getLinkiid() + "&storyid=" + b1);
		User me = signIn("13800002201");
		api("sethot", "type=0&linkiid=" + me.getLinkiid() + "&storyid=" + b1);
		api("sethot", "type=0&linkiid=" + me.getLinkiid() + "&storyid=" + c1);
		api("follow", "op=1&linkiid=" + me.getLinkiid() + "&interest=" + b.getLinkiid());
		SlidingActivity main = feed().get();
		// recommended: newest first, ten a page; the footer loads the next page
		XListView list = PageFragment2.gettListView();
		assertEquals(10, rows(list).getCount());
		assertEquals("C1", text(rows(list), 0, R.id.textContext));
		assertEquals("B2", text(rows(list), 9, R.id.textContext));
		// The footer is the outer adapter's last item; clicking it asks for the next ten.
		footer(list).performClick();
		waitFor(() -> rows(list).getCount() > 10);
		assertEquals("B1", text(rows(list), 10, R.id.textContext));
		// pulled down, it shows what was posted since
		post(b, "B11", "2", "");
		// A downward drag is the pull-to-refresh gesture, and the newly posted B11 must come
		// first.
		drag(list, 1000);
		waitFor(() -> "B11".equals(text(rows(list), 0, R.id.textContext)));
		// hot: most liked first, sixteen a page; here the stories fill whole pages
		int total = new JSONObject(api("storylist", "type=1&offset=0&count=1000&linkiid=")).getJSONArray("storys").length();
		for (; total % 16 != 0; total++) {
			post(c, "C" + total, "2", "");
		}
		main.findViewById(R.id.tab_remen).performClick();
		waitFor(() -> PageFragment2.getrmGridView().getAdapter() != null);
		ListAdapter grid = PageFragment2.getrmGridView().getAdapter();
		assertEquals("B1", text(grid, 0, R.id.textType));
		assertEquals("C1", text(grid, 1, R.id.textType));
		// pulled up past the last page, the loading ends; pulled down, the first page comes again
		PullableGridView hot = PageFragment2.getrmGridView();
		// The load-state label sits in the grid's parent layout, which is also the view that
		// receives the drags.
		TextView state = (TextView) ((View) hot.getParent()).findViewById(R.id.loadstate_tv);
		// There is one pull per full page. With a total of 48, pulls happen at 16, 32 and 48
		// shown, and the last one asks past the end. Each round waits for a new server request as
		// well as the success label, so a pull that sends nothing never satisfies the wait.
		for (int shown = 16; shown <= total; shown += 16) {
			int asked = PelriraCenter.received.size();
			// Selecting the last loaded item puts the grid at its bottom, and two idle seconds let
			// it settle before the upward drag.
			hot.setSelection(shown - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			drag((View) hot.getParent(), -1000);
			waitFor(() -> PelriraCenter.received.size() > asked && "加载成功".equals(text(state)));
		}
		// The pull past the end adds nothing, so the grid holds exactly the total.
		assertEquals(total, hot.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two idle seconds later the label is back to its resting text.
		assertEquals("上拉加载更多", text(state));
		hot.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		drag((View) hot.getParent(), 1000);
		// Refreshing from the top replaces the adapter rather than refilling the old one, leaving
		// one page of 16.
		waitFor(() -> hot.getAdapter() != grid && hot.getAdapter().getCount() == 16);
		// followed: only b's stories
		main.findViewById(R.id.tab_guanzhu).performClick();
		XListView followed = PageFragment2.getgzListView();
		waitFor(() -> followed.getAdapter() != null);
		// Only b is followed, so this tab lists b's eleven stories, newest first and ten to a
		// page.
		assertEquals(10, rows(followed).getCount());
		assertEquals("B11", text(rows(followed), 0, R.id.textContext));
		assertEquals("B2", text(rows(followed), 9, R.id.textContext));
	}

	@Test
	public void j23_storyDetailLikeFollowShareVideo() throws Exception {
		User a = signIn("13800002231");
		// One story is mediatype 0 with two photo names. The next is mediatype 1 with a clip and a
		// thumbnail, where the clip is a three-byte file placed in the server's folder so the
		// download has something to fetch.
		String photos = post(a, "两张照片", "0", "640h480hp1.jpg,640h480hp2.jpg");
		Files.write(new File(PelriraCenter.root, "PelriraCenter/files/clip2231.mp4").toPath(), new byte[] { 1, 2, 3 });
		post(a, "一段视频", "1", "clip2231.mp4,640h480hclip2231.jpg");
		User me = signIn("13800002230");
		SlidingActivity main = feed().get();
		XListView list = PageFragment2.gettListView();
		// Waiting until HotDB holds the viewer's row for the photo story means the feed has
		// recorded it before the row is opened.
		waitFor(() -> HotDB.getInstance(main).getZan(photos, me.getLinkiid()) != null);
		// Row 0 is the newer video story, so the photo story is row 1.
		rows(list).getView(1, null, list).findViewById(R.id.parentFarme).performClick();
		StoryDetailActivity detail = Robolectric.buildActivity(StoryDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// two photos, seen once more
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.parentImg1)).getChildCount());
		assertEquals("1", text(detail.findViewById(R.id.seeCount)));
		// Opening the detail reports a view to the server as sethot with type 2. The received log
		// stores each call as its name followed by its parameter map.
		waitFor(() -> PelriraCenter.received.contains("sethot {linkiid=" + me.getLinkiid() + ", storyid=" + photos + ", type=2}"));
		// a like counts once
		detail.findViewById(R.id.hotCount).performClick();
		// The count rises on screen at once; the toast comes with the server's reply.
		assertEquals("1", text(detail.findViewById(R.id.hotCount)));
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.hotCount).performClick();
		assertEquals("不能重复赞", ShadowToast.getTextOfLatestToast());
		// a's own stories (type 3) confirm the server counted a single like.
		assertTrue(stories("3", a).contains("\"hotcount\":\"1\""));
		// follow, then unfollow
		Button follow = (Button) detail.findViewById(R.id.guanzhuBtn);
		follow.performClick();
		waitFor(() -> "取消关注".equals(follow.getText().toString()));
		assertTrue(new InterestDB(detail).isFollow(me.getLinkiid(), a.getLinkiid()));
		assertTrue(stories("2", me).contains("两张照片"));
		follow.performClick();
		waitFor(() -> "关注".equals(follow.getText().toString()));
		// share to a WeChat chat
		detail.findViewById(R.id.shareCount).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_weixin).performClick();
		// Scene 0 is the WeChat chat target rather than the timeline, and the shared page URL must
		// end with the story's id.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(0, req.scene);
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("id=" + photos));
		// the video plays once downloaded
		rows(list).getView(0, null, list).findViewById(R.id.parentFarme).performClick();
		StoryDetailActivity video = Robolectric.buildActivity(StoryDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		VideoView view = (VideoView) video.findViewById(R.id.videoview);
		waitFor(() -> view.getVisibility() == View.VISIBLE);
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
		// The VideoView plays the cached local copy, not the server URL.
		assertTrue(shadowOf(view).getVideoURIString().endsWith("/Linki/VideoCache/clip2231.mp4"));
	}

	@Test
	public void j24_userPagePagingFollow() throws Exception {
		User d = signIn("13800002241");
		// Eleven stories make one full page of ten and a last page of one.
		for (int i = 1; i <= 11; i++) {
			post(d, "D" + i, "2", "");
		}
		User me = signIn("13800002240");
		SlidingActivity main = feed().get();
		XListView list = PageFragment2.gettListView();
		// Row 0 is D11, so its author icon opens d's page.
		rows(list).getView(0, null, list).findViewById(R.id.icon).performClick();
		MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		ListView mine = (ListView) page.findViewById(R.id.mListview);
		View more = page.findViewById(R.id.mtext);
		waitFor(() -> mine.getAdapter() != null && "加载更多".equals(text(more)));
		assertEquals(10, mine.getAdapter().getCount());
		assertEquals("D11", text(mine.getAdapter(), 0, R.id.textContext));
		// Tapping the load-more bar fetches the second page, whose single story also ends the
		// paging.
		page.findViewById(R.id.mLinearLayout).performClick();
		waitFor(() -> "已是最后一页".equals(text(more)));
		assertEquals(11, mine.getAdapter().getCount());
		assertEquals("D1", text(mine.getAdapter(), 10, R.id.textContext));
		Button follow = (Button) page.findViewById(R.id.guanzhuBtn);
		follow.performClick();
		waitFor(() -> "取消关注".equals(follow.getText().toString()));
		assertTrue(stories("2", me).contains("D11"));
	}

	@Test
	public void j25_publishPhotosAndVideo() throws Exception {
		User me = signIn("13800002250");
		File files = new File(PelriraCenter.root, "PelriraCenter/files");
		// The picture file is made before Photos is registered under the MediaStore authority; the
		// album later takes its first grid item.
		Photos.picture = new File(Environment.getExternalStorageDirectory(), "DCIM/dog.jpg");
		Photos.picture.getParentFile().mkdirs();
		Files.copy(new File(files, "welcome2.jpg").toPath(), Photos.picture.toPath());
		Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
		ActivityController<SlidingActivity> mc = feed();
		SlidingActivity main = mc.get();
		main.findViewById(R.id.rightImg).performClick();
		ActivityController<PublishStoryActivity> pc = Robolectric.buildActivity(PublishStoryActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		PublishStoryActivity publish = pc.get();
		// text alone needs 15 Chinese characters
		((EditText) publish.findViewById(R.id.contextEdi)).setText("太短了");
		publish.findViewById(R.id.rightText).performClick();
		assertEquals("纯文字故事最少15个中文字符", ShadowToast.getTextOfLatestToast());
		// a photo from the camera
		publish.findViewById(R.id.addLinearLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo).performClick();
		Intent camera = shadowOf(publish).getNextStartedActivity();
		// The camera app would write to the EXTRA_OUTPUT file itself, so a real JPEG is copied
		// there. The result is then returned as RESULT_OK with no data intent.
		Files.copy(new File(files, "welcome1.jpg").toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
		// and one from the album
		publish.findViewById(R.id.addLinearLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tuku).performClick();
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class,
				shadowOf(publish).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.photo_gridview);
		// Item 0 is picked and confirmed. The album's resulting intent reaches the still-running
		// publish screen through newIntent.
		grid.performItemClick(null, 0, 0);
		album.findViewById(R.id.btn_sure).performClick();
		pc.newIntent(shadowOf(album).getNextStartedActivity());
		ViewGroup photos = (ViewGroup) publish.findViewById(R.id.imageLinear);
		assertEquals(2, photos.getChildCount());
		// The second thumbnail is decoded asynchronously, hence the wait.
		waitFor(() -> ((ImageView) photos.getChildAt(1)).getDrawable() != null);
		((EditText) publish.findViewById(R.id.titleEdi)).setText("两张照片");
		((EditText) publish.findViewById(R.id.contextEdi)).setText("狗");
		publish.findViewById(R.id.rightText).performClick();
		// Publishing closes the screen at once; the upload is followed on the feed.
		assertTrue(publish.isFinishing());
		// back on the feed, the photos go up and the story is committed
		mc.pause().resume();
		waitFor(() -> "发布成功".equals(text(main.findViewById(R.id.addState))));
		// the success bar shows, and hides about three seconds later
		View bar = main.findViewById(R.id.addFrame);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("查看", text(main.findViewById(R.id.addBtn)));
		long shown = System.currentTimeMillis();
		waitFor(() -> bar.getVisibility() == View.GONE);
		// The bar hides on a timer, so more than two seconds must pass between the success label
		// and its removal.
		assertTrue(System.currentTimeMillis() - shown > 2000);
		JSONObject story = newest(me);
		assertEquals("两张照片", story.getString("title"));
		assertEquals(2, story.getJSONArray("media").length());
		// a video: hold the button over three seconds, next, use it
		main.findViewById(R.id.rightImg).performClick();
		pc = Robolectric.buildActivity(PublishStoryActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		publish = pc.get();
		publish.findViewById(R.id.addLinearLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_video).performClick();
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class, shadowOf(publish).getNextStartedActivity())
				.setup().get();
		View button = record.findViewById(R.id.record_controller), next = record.findViewById(R.id.rightText);
		// Down starts the take. Next only appears once the take has run long enough, and up then
		// stops it.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		waitFor(() -> next.getVisibility() == View.VISIBLE);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		next.performClick();
		waitFor(() -> shadowOf(record).peekNextStartedActivity() != null);
		Intent play = shadowOf(record).getNextStartedActivity();
		String clip = play.getStringExtra("path");
		// Robolectric knows nothing of the recorded file, so its width, height and duration are
		// registered for the playback screen. So is a frame at 2,000,000 microseconds, halfway
		// through the 4000 ms duration.
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "480");
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
		ShadowMediaMetadataRetriever.addFrame(clip, 2000000, Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888));
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
		video.findViewById(R.id.rightText).performClick();
		// The playback screen's confirm intent goes back to the publish screen the same way the
		// album's did.
		pc.newIntent(shadowOf(video).getNextStartedActivity());
		((EditText) publish.findViewById(R.id.contextEdi)).setText("一段小视频");
		publish.findViewById(R.id.rightText).performClick();
		mc.pause().resume();
		waitFor(() -> stories("3", me).contains("一段小视频"));
		story = newest(me);
		assertEquals("1", story.getString("mediatype"));
		// The first media entry is the uploaded clip under ROOTURL. The second, a thumbnail, must
		// exist on the server as a non-empty file.
		assertEquals(NetConstant.ROOTURL + new File(clip).getName(), story.getJSONArray("media").getString(0));
		assertTrue(new File(files, story.getJSONArray("media").getString(1).replace(NetConstant.ROOTURL, "")).length() > 0);
		waitFor(() -> "发布成功".equals(text(main.findViewById(R.id.addState))));
	}

	@Test
	public void j29_voiceNoteRecordPlayThenDescribe() throws Exception {
		VocieRecordActivity voice = Robolectric.buildActivity(VocieRecordActivity.class).setup().get();
		String note = Environment.getExternalStorageDirectory() + "/Linki/voice/test1.mp3";
		// A note of 2340 ms is shown as 02s:34. The media info is registered for the path before
		// recording, so the player accepts the file the recorder leaves.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note), new ShadowMediaPlayer.MediaInfo(2340, 0));
		voice.findViewById(R.id.recordBtn).performClick();
		// the recorder writes into Linki/voice/, which it makes first
		assertTrue(new File(note).exists());
		// The second tap stops the take.
		voice.findViewById(R.id.recordBtn).performClick();
		voice.findViewById(R.id.playBtn).performClick();
		waitFor(() -> "02s:34".equals(text(voice.findViewById(R.id.textDuration))));
		// Three idle seconds run past the 2.34 s note so playback completes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		voice.findViewById(R.id.rightText).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_quit).performClick();
		// The quit choice starts the next screen and must leave the voice screen finishing.
		Robolectric.buildActivity(AddtextMainActivity.class, shadowOf(voice).getNextStartedActivity()).setup();
		assertTrue(voice.isFinishing());
	}

	@Test
	public void j30_moodCardWithOwnPicture() throws Exception {
		signIn("13800002300");
		SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		// A mood card drawn straight from the adapter opens the custom-picture screen from its
		// picture button.
		new galleryAdapter3(main, pets("自定义", "旺财"), 0, 0).getView(0, null, null).findViewById(R.id.petsayImg).performClick();
		SelfsefiningActivity self = Robolectric.buildActivity(SelfsefiningActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) self.findViewById(R.id.gridview);
		// Cell 2's photo button asks for a source, and choosing the album sends a pick intent.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.emojiPhoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tuku).performClick();
		Intent pick = shadowOf(self).getNextStartedActivity();
		Uri picture = Uri.parse("content://media/external/images/media/1");
		// The picked URI is backed by a registered stream, so the screen decodes a real JPEG.
		shadowOf(self.getContentResolver()).registerInputStream(picture,
				new FileInputStream(new File(PelriraCenter.root, "PelriraCenter/files/welcome1.jpg")));
		shadowOf(self).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		Bitmap shown = ((BitmapDrawable) ((ImageView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.emoji))
				.getDrawable()).getBitmap();
		// Drawing cell 2 again shows the stored picture at 64 by 48 pixels.
		assertEquals(64, shown.getWidth());
		assertEquals(48, shown.getHeight());
	}

	/** A finger drawn down (dy > 0) or up (dy < 0) over the view. */
	static void drag(View v, int dy) {
		// All three events share x 0 and start at y 0, so dy alone sets the distance. The view
		// must accept the DOWN for the MOVE and UP to reach it.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, dy, 0));
	}

	static ListAdapter rows(ListView list) {
		// The cast assumes the list has a header or footer, which makes ListView wrap its adapter.
		// Unwrapping gives positions that count stories only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static View footer(ListView list) {
		// Asks the outer adapter, whose last position is the footer view.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	static String text(ListAdapter a, int row, int id) {
		// Each call builds a fresh row with no convertView and no parent, so it shows only what
		// the adapter binds for that position.
		return text(a.getView(row, null, null).findViewById(id));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The story feed tab, its first page loaded. */
	static ActivityController<SlidingActivity> feed() throws Exception {
		ActivityController<SlidingActivity> main = Robolectric.buildActivity(SlidingActivity.class).setup();
		// tabl2 opens the story page, and its list gets an adapter only after the first page
		// loads, hence the wait.
		main.get().findViewById(R.id.tabl2).performClick();
		waitFor(() -> PageFragment2.gettListView().getAdapter() != null);
		return main;
	}

	static List<Pet> pets(String... names) {
		List<Pet> pets = new ArrayList<Pet>();
		for (String name : names) {
			Pet pet = new Pet();
			pet.setName(name);
			pets.add(pet);
		}
		return pets;
	}

	static String stories(String type, User u) throws Exception {
		// Asks for the first ten only. Type picks the list, as the tests use it: 1 for hot, 2 for
		// the user's followed stories, and 3 for the user's own.
		return api("storylist", "type=" + type + "&offset=0&count=10&linkiid=" + u.getLinkiid());
	}

	static JSONObject newest(User u) throws Exception {
		// The newest story is the first entry of the user's own list.
		return new JSONObject(stories("3", u)).getJSONArray("storys").getJSONObject(0).getJSONObject("storyinfo");
	}

	/** A story the user posts from another phone; returns its id. */
	static String post(User u, String title, String mediatype, String media) throws Exception {
		// Values are concatenated into the query unencoded, and the reply's id field is the new
		// story's id.
		return new JSONObject(api("commitstory", "type=1&linkiid=" + u.getLinkiid() + "&name=" + u.getNickname()
				+ "&context=" + title + "&title=" + title + "&mediatype=" + mediatype + "&media=" + media)).getString("id");
	}

	@Test
	public void j22_storyFeedRestoredByTheSystem() throws Exception {
		post(signIn("13800002260"), "R1", "2", "");
		SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		// The fragment is made by class name and placed directly, skipping the tab click that
		// feed() uses. The publish button must still work when the fragment is attached this way.
		Fragment feed = Fragment.instantiate(main, PageFragment2.class.getName());
		main.getSupportFragmentManager().beginTransaction().replace(R.id.left_frame, feed).commit();
		waitFor(() -> feed.getView() != null && ((ListView) feed.getView().findViewById(R.id.tListview)).getAdapter() != null);
		main.findViewById(R.id.rightImg).performClick();
		assertEquals(PublishStoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j29_voiceNoteFailuresAndLeaving() throws Exception {
		ActivityController<VocieRecordActivity> vc = Robolectric.buildActivity(VocieRecordActivity.class).setup();
		VocieRecordActivity voice = vc.get();
		View record = voice.findViewById(R.id.recordBtn), play = voice.findViewById(R.id.playBtn);
		String note = Environment.getExternalStorageDirectory() + "/Linki/voice/test1.mp3";
		// play before any note: nothing plays; once a note is there, play plays it
		ShadowMediaPlayer.addException(DataSource.toDataSource(note), new IOException("no note"));
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowMediaPlayer.resetStaticState();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note), new ShadowMediaPlayer.MediaInfo(2340, 0));
		play.performClick();
		waitFor(() -> "02s:34".equals(text(voice.findViewById(R.id.textDuration))));
		// played to its end, the player is let go
		MediaPlayer player = ReflectionHelpers.getField(voice, "player");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After three idle seconds the 2.34 s note has ended, and the player must have been
		// released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// a take that cannot start (a file where the folder goes) leaves the next tap to start one
		File folder = new File(note).getParentFile();
		new File(note).delete();
		folder.delete();
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile());
		record.performClick();
		folder.delete();
		record.performClick();
		assertTrue(new File(note).exists());
		// leaving during a take ends it
		MediaRecorder recorder = ReflectionHelpers.getField(voice, "myRecorder");
		voice.findViewById(R.id.leftImg).performClick();
		// Leaving mid-take and then driving the lifecycle to destroy must release the recorder.
		vc.pause().stop().destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
	}

	@Test
	public void j25_photoKeptWhileLoadingAndAcrossRecreation() throws Exception {
		signIn("13800002251");
		ActivityController<PublishStoryActivity> pc = Robolectric.buildActivity(PublishStoryActivity.class).setup();
		Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
		pc.get().findViewById(R.id.addLinearLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo).performClick();
		Intent camera = shadowOf(pc.get()).getNextStartedActivity();
		Files.copy(new File(PelriraCenter.root, "PelriraCenter/files/welcome1.jpg").toPath(), new File(((Uri) camera
				.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// the screen is made anew while the camera is in front
		pc.recreate();
		PublishStoryActivity publish = pc.get();
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, ((ViewGroup) publish.findViewById(R.id.imageLinear)).getChildCount());
		// published before the photo has loaded, it is a picture story
		((EditText) publish.findViewById(R.id.contextEdi)).setText("狗");
		// Publishing happens right after the result, before the thumbnail has loaded.
		publish.findViewById(R.id.rightText).performClick();
		assertTrue(publish.isFinishing());
		assertEquals("0", Constant.getMediaType());
		// The shared publish flag is reset so later tests do not start with a pending publish.
		Constant.setPublish(false);
	}

	@Test
	public void j25_videoAtMaximumLengthOpensPlaybackOnce() throws Exception {
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
		View button = record.findViewById(R.id.record_controller), next = record.findViewById(R.id.rightText);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// held past the maximum, the take stops by itself; next is tapped while playback opens
		waitFor(() -> !button.isEnabled());
		next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		next(record, VideoActivity.class);
		// About four seconds of idling in 20 ms steps gives any second start time to appear; none
		// must.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(null, shadowOf(record).peekNextStartedActivity());
	}

	@Test
	public void j25_playbackWithoutPathGoesBack() throws Exception {
		// The intent has a flag of 2 but no path extra.
		Intent noPath = new Intent().putExtra("flag", "2");
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, noPath).setup().get();
		video.findViewById(R.id.leftImg).performClick();
		assertTrue(video.isFinishing());
		VideoActivity again = Robolectric.buildActivity(VideoActivity.class, noPath).setup().get();
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}

	@Test
	public void j23_brokenVideoDownloadIsFetchedAgain() throws Exception {
		User a = signIn("13800002232");
		Files.write(new File(PelriraCenter.root, "PelriraCenter/files/clip2232.mp4").toPath(), new byte[] { 1, 2, 3 });
		post(a, "断开的视频", "1", "clip2232.mp4,640h480hclip2232.jpg");
		signIn("13800002233");
		// the first download breaks off after one byte
		boolean[] cut = { false };
		// A response length of 0 makes HttpServer send a chunked body. After one byte the handler
		// throws, which drops the connection mid-download.
		HttpContext broken = server.createContext(new URL(NetConstant.ROOTURL + "clip2232.mp4").getPath(), ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(1);
			ex.getResponseBody().flush();
			cut[0] = true;
			throw new IOException("connection lost");
		});
		SlidingActivity main = feed().get();
		XListView list = PageFragment2.gettListView();
		rows(list).getView(0, null, list).findViewById(R.id.parentFarme).performClick();
		Robolectric.buildActivity(StoryDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		waitFor(() -> cut[0]);
		// The pause gives the app time to see the failure before the override is removed, after
		// which the clip's URL no longer uses the breaking handler.
		Thread.sleep(500);
		server.removeContext(broken);
		// opened again, the video is fetched whole and plays
		rows(list).getView(0, null, list).findViewById(R.id.parentFarme).performClick();
		StoryDetailActivity again = Robolectric.buildActivity(StoryDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		VideoView view = (VideoView) again.findViewById(R.id.videoview);
		waitFor(() -> view.getVisibility() == View.VISIBLE);
		// The cache holds all three bytes, so the one-byte partial file was not kept as a finished
		// download.
		assertEquals(3, new File(Environment.getExternalStorageDirectory(), "Linki/VideoCache/clip2232.mp4").length());
	}

	@Test
	public void feedRowsOfStoriesWithoutCountsOrSize() throws Exception {
		User me = signIn("13800002310");
		// liked is a text story with no media. bare and unsized are picture stories: bare has no
		// media at all, and unsized has a picture name that carries no size.
		Story liked = story("2", null), bare = story("0", null), unsized = story("0", NetConstant.ROOTURL + "p2310.jpg");
		liked.setTime("" + System.currentTimeMillis());
		// Only liked gets a HotDB row, so a row reused for bare must not keep its values.
		HotDB.getInstance(RuntimeEnvironment.getApplication()).insert(liked.getStoryid(), "5", "3", "7", "1", "1", me.getLinkiid());
		MyListAdapter a = new MyListAdapter(null, Robolectric.buildActivity(Activity.class).setup().get(),
				Arrays.asList(liked, bare, unsized));
		// a liked story's row shows a picture story with no media, no time and no HotDB row
		View row = a.getView(1, a.getView(0, null, null), null);
		assertEquals("0", text(row.findViewById(R.id.hotCount)));
		assertEquals("", text(row.findViewById(R.id.time)));
		// a picture named without its size keeps the 3:4 box
		ViewGroup.LayoutParams box = a.getView(2, null, null).findViewById(R.id.showPic).getLayoutParams();
		assertTrue(box.height > 0);
		// For example, a box 400 wide must be 300 high.
		assertEquals(box.width * 3 / 4, box.height);
	}

	@Test
	public void recycledRowsTakeNoLatePicture() throws Exception {
		User me = signIn("13800002311");
		File files = new File(PelriraCenter.root, "PelriraCenter/files");
		// The viewer's avatar is served as the linkiid followed by .png. Three copies of the
		// picture give each story its own URL and cache key.
		Files.copy(new File(files, "welcome1.jpg").toPath(), new File(files, me.getLinkiid() + ".png").toPath());
		for (String name : new String[] { "a", "b", "c" }) {
			Files.copy(new File(files, "welcome2.jpg").toPath(), new File(files, "p2311" + name + ".jpg").toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		Story pic = story("0", NetConstant.ROOTURL + "p2311a.jpg"), words = story("2", null);
		pic.setLinkiid(me.getLinkiid());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyListAdapter list = new MyListAdapter(null, activity, Arrays.asList(pic, words));
		GridViewAdapter grid = new GridViewAdapter(activity, Arrays.asList(story("0", NetConstant.ROOTURL + "p2311b.jpg"), words));
		// each row is scrolled on to a text story before its pictures arrive
		View row = list.getView(1, list.getView(0, null, null), null), cell = grid.getView(1, grid.getView(0, null, null), null);
		Drawable head = ((ImageView) row.findViewById(R.id.icon)).getDrawable();
		// the first row's picture is told once
		MyListAdapter first = new MyListAdapter(null, activity, Arrays.asList(story("0", NetConstant.ROOTURL + "p2311c.jpg")));
		int[] told = { 0 };
		first.setOnFirstItemClickListener((tag, im, uri) -> told[0]++);
		first.getView(0, null, null);
		// Four matching keys in the memory cache mean the avatar and all three pictures have been
		// decoded.
		waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream()
				.filter(k -> k.contains("/p2311") || k.contains("/" + me.getLinkiid() + ".png")).count() == 4);
		// The pause and idle let any display callback posted to the main looper run before the
		// checks.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, row.findViewById(R.id.showPic).getVisibility());
		assertSame(head, ((ImageView) row.findViewById(R.id.icon)).getDrawable());
		// The grid cell still holds no bitmap, so the late picture meant for the other story was
		// not applied.
		assertNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.imageType)).getDrawable()).getBitmap());
		// The listener fired once, for the first row's picture.
		assertEquals(1, told[0]);
	}

	static Story story(String mediatype, String media) {
		Story story = new Story();
		// nanoTime gives each story a distinct id within a run, and the same value serves as its
		// storyid.
		story.setId("" + System.nanoTime());
		story.setStoryid(story.getId());
		story.setLinkiid("");
		story.setMediatype(mediatype);
		story.setMedia(media == null ? null : new String[] { media });
		return story;
	}
}
