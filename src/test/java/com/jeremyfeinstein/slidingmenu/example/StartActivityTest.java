/*
 * Checks that the launch activity finishes at once and routes by the 'isExist' flag in the
 * 'allCity' preferences: to the picker when the flag is false, and to the weather pages when it is
 * true.
 */
package com.jeremyfeinstein.slidingmenu.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.jeremyfeinstein.slidingmenu.example.sortlistview.CityActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartActivityTest extends AppTestBase {
	/**
	 * The flag is written before the build, so the activity reads it when it is created.
	 */
	private String startedBy(boolean isExist) {
		app.getSharedPreferences("allCity", 0).edit().putBoolean("isExist", isExist).commit();
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(true, activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void opensThePickerUntilACityIsChosenThenTheWeatherPages() {
		assertEquals(CityActivity.class.getName(), startedBy(false));
		assertEquals(ViewPagerActivity.class.getName(), startedBy(true));
	}
}
