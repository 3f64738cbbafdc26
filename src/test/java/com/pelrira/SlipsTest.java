/*
 * Regression checks on single screens and adapters. They cover a story's relative time, adapters
 * handed a convertView from another position, the walk-rank list opening on a handler message, the
 * last row of the record list, and a mood-card change reaching a card other than the last one
 * drawn. Most sign a user in first and read view text through StoryJobsTest's static helpers.
 */
package com.pelrira;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;

import com.belvafen.activity.story.StoryDetailActivity;
import com.belvafen.adapter.MyListAdapter;
import com.belvafen.adapter.RecordListadapter;
import com.belvafen.adapter.galleryAdapter2;
import com.belvafen.adapter.galleryAdapter3;
import com.belvafen.db.CalorieDB;
import com.belvafen.eneity.Montion;
import com.belvafen.eneity.Story;
import com.belvafen.eneity.WalkRank;
import com.belvafen.test.ActionData;
import com.belvafen.test.Constant;

/** The first commit's slips of issue 8, each failing on its old line. */
public class SlipsTest extends AppTestBase {

	@Test
	public void relativeTimeOfAStoryTwoYearsOld() throws Exception {
		signIn("13800002290");
		Story story = new Story();
		story.setId("1");
		story.setStoryid("1");
		story.setLinkiid("");
		story.setName("旺财");
		story.setMediatype("2");
		// The long literal matters, because 2 * 365 * 24 * 3600 * 1000 is 63,072,000,000, beyond
		// the int range. The extra hour keeps the age clearly past two years.
		story.setTime("" + (System.currentTimeMillis() - 2L * 365 * 24 * 3600 * 1000 - 3600 * 1000));
		StoryDetailActivity detail = Robolectric.buildActivity(StoryDetailActivity.class,
				new Intent().putExtra("story", story)).setup().get();
		assertEquals("2年前", StoryJobsTest.text(detail.findViewById(R.id.time)));
		// The feed row formats the same time on its own and must show the same text as the detail
		// screen.
		View row = new MyListAdapter(null, detail, Arrays.asList(story)).getView(0, null, null);
		assertEquals("2年前", StoryJobsTest.text(row.findViewById(R.id.time)));
	}

	@Test
	public void recycledGalleryCardsShowTheirOwnDay() throws Exception {
		String me = signIn("13800002291").getLinkiid();
		CalorieDB days = new CalorieDB(RuntimeEnvironment.getApplication());
		// Two stored days give the gallery at least two cards, with position 1 expected to be the
		// later day.
		days.insert("600", "2015-03-01", me);
		days.insert("900", "2015-03-02", me);
		CalorieActivity calorie = Robolectric.buildActivity(CalorieActivity.class).setup().get();
		Gallery gallery = (Gallery) calorie.findViewById(R.id.gallery4);
		Adapter a = gallery.getAdapter();
		// Position 0's view comes back as convertView for position 1. A view that is only filled
		// when freshly made would still show the first day.
		View recycled = a.getView(1, a.getView(0, null, gallery), gallery);
		assertEquals("2015-03-02", StoryJobsTest.text(recycled.findViewById(R.id.calorieDate)));
		galleryAdapter3 cards = new galleryAdapter3(calorie, StoryJobsTest.pets("自定义", "旺财"), 0, 0);
		recycled = cards.getView(1, cards.getView(0, null, null), null);
		assertEquals("旺财", StoryJobsTest.text(recycled.findViewById(R.id.dogType)));
	}

	@Test
	public void rankingListOpensOnTheFirstReply() throws Exception {
		signIn("13800002292");
		WalkRecordActivity record = Robolectric.buildActivity(WalkRecordActivity.class).setup().get();
		// the reply of getOutdoors "2" leaves the ranks here, then sends message 2
		ReflectionHelpers.setField(record, "walkRankList", new ArrayList<WalkRank>(Arrays.asList(new WalkRank())));
		// Group 0 must be expanded after this first message alone, without a second reply.
		record.handler.sendEmptyMessage(2);
		waitFor(() -> ((ExpandableListView) record.findViewById(R.id.rankListView)).isGroupExpanded(0));
	}

	@Test
	public void recycledRulerCellsShowTheirOwnNumber() throws Exception {
		galleryAdapter2 ruler = new galleryAdapter2(Robolectric.buildActivity(Activity.class).setup().get(),
				new String[] { "10", "11" }, 0, 0);
		View recycled = ruler.getView(1, ruler.getView(0, null, null), null);
		assertEquals("11", StoryJobsTest.text(recycled.findViewById(R.id.weightNum)));
	}

	@Test
	public void recordListOfTwoEntries() throws Exception {
		RecordListadapter records = new RecordListadapter(Robolectric.buildActivity(Activity.class).setup().get(),
				new String[] { "散步", "喝水" });
		// With two entries the last row is position 1, the second string.
		assertEquals("喝水", StoryJobsTest.text(records, records.getCount() - 1, R.id.recordText));
	}

	@Test
	public void moodCardChangedAfterTheCardsAreDrawnAgain() throws Exception {
		signIn("13800002293");
		galleryAdapter3 cards = new galleryAdapter3(Robolectric.buildActivity(Activity.class).setup().get(),
				StoryJobsTest.pets("自定义", "旺财"), 0, 0);
		View first = cards.getView(0, null, null), second = cards.getView(1, null, null);
		// Redrawing position 0 into its own view makes it the last view drawn. The change must
		// still reach position 1's card, which is the one set as current below.
		cards.getView(0, first, null);
		ActionData.setAutoSound(false);
		Constant.setPetsayCurrentPosition(1);
		Montion m = new Montion();
		m.setText("汪");
		m.setAction("L");
		cards.changeItem(m);
		assertEquals("汪", StoryJobsTest.text(second.findViewById(R.id.pettext)));
	}
}
