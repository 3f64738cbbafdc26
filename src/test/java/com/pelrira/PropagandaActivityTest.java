package com.pelrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class PropagandaActivityTest extends AppTestBase {

	@Test
	public void welcomePagesLoadTheServersPictures() throws Exception {
		final PropagandaActivity activity = Robolectric.buildActivity(PropagandaActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		waitFor(() -> !activity.getSharedPreferences("pelrira", Context.MODE_PRIVATE).getString("pics", "").isEmpty());
		assertTrue(activity.getSharedPreferences("pelrira", Context.MODE_PRIVATE).getString("pics", "").contains("welcome1.jpg"));
	}
}
