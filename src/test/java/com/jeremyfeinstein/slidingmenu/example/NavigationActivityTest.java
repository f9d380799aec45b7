/*
 * Checks the first-run guide. The weather pages send a new user to it only once. Inside it, a
 * three-page pager and three radio dots move together, and the visible start button opens the
 * weather pages.
 */
package com.jeremyfeinstein.slidingmenu.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.jeremyfeinstein.slidingmenu.example.sortlistview.NavigationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NavigationActivityTest extends AppTestBase {
	@Test
	public void weatherPagesStartTheGuideOnlyOnTheFirstRun() {
		// Nothing sets isFirstIn here, so the first activity sees a first run. The second build
		// starts nothing, so the first run must already be recorded by then.
		ViewPagerActivity first = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
		assertEquals(NavigationActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		ViewPagerActivity second = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void dotsAndPagesFollowEachOtherAndTheLastPageStarts() throws Exception {
		NavigationActivity guide = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		ViewPager pager = guide.findViewById(R.id.viewPager);
		RadioGroup dots = guide.findViewById(R.id.radioGroup);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		pager.setCurrentItem(1);
		// Checked ids equal page indexes, so page 1 checks id 1.
		assertEquals(1, dots.getCheckedRadioButtonId());
		dots.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		// Pager children exist only after layout.
		waitUntil(() -> pager.getChildCount() > 0);
		// Exactly one kept page shows its start button; assertNull fails if a second one is
		// visible.
		View start = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.button);
			if (button.getVisibility() == View.VISIBLE) {
				assertNull(start);
				start = button;
			}
		}
		start.performClick();
		assertTrue(guide.isFinishing());
		assertEquals(ViewPagerActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}
}
