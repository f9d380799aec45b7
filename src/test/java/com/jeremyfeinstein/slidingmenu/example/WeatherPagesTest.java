/*
 * Checks the weather pages: one page per saved city in saved order, and a return to the last shown
 * page. It also checks the action bar's location icon, each page's weather read from the server
 * and again from the database, and the digit images for temperatures. Its static helpers read a
 * page's layout, a text view's text, the resource a view was drawn from, and the pager;
 * CityMenuTest and NotificationTest import them.
 */
package com.jeremyfeinstein.slidingmenu.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.jeremyfeinstein.slidingmenu.example.city.City;
import com.jeremyfeinstein.slidingmenu.example.city.WeatherInfo;
import com.jeremyfeinstein.slidingmenu.example.fragments.ColorFragment;
import com.jeremyfeinstein.slidingmenu.example.helper.CacheHelper;
import com.jeremyfeinstein.slidingmenu.example.helper.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The weather pages (job 5) and a city's weather on them (job 6). */
public class WeatherPagesTest extends AppTestBase {
	/** The page's layout, or null while the pager keeps no view for it. */
	static View page(int index) {
		// getView is null while the pager has destroyed the fragment's view, so callers wait for a
		// non-null page after moving the pager.
		View view = ViewPagerActivity.mFragments.get(index).getView();
		return view == null ? null : view.findViewById(R.id.ptr_layout);
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id that an ImageView's drawable was created from. A view with no image
	 * drawable, such as a page layout, uses its background instead.
	 */
	static int drawn(View view) {
		return view instanceof ImageView && ((ImageView) view).getDrawable() != null
				? shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()
				: shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static ViewPager pager(ViewPagerActivity activity) {
		// The id must match the one the activity gives its pager.
		return (ViewPager) activity.findViewById("VP".hashCode());
	}

	private static List<String> cities() {
		List<String> names = new ArrayList<String>();
		for (City city : ViewPagerActivity.mCityList) {
			names.add(city.getCity());
		}
		return names;
	}

	@Test
	public void onePagePerSavedCityInOrderAndTheLastShownComesBack() throws Exception {
		ViewPagerActivity activity = openPages("北京", "上海", "广州");
		// The last city added is the one shown.
		assertEquals("广州", activity.getTitle().toString());
		// Moving to page 1 checks dot 1 of that page's three dots.
		pager(activity).setCurrentItem(1);
		RadioGroup dots = page(1).findViewById(R.id.radioGroup);
		assertEquals(3, dots.getChildCount());
		assertEquals(1, dots.getCheckedRadioButtonId());

		// After a full teardown, a new activity rebuilds three pages from storage in order and
		// returns to page 1, the last one shown.
		pages.pause().stop().destroy();
		final ViewPagerActivity again = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
		waitUntil(() -> ViewPagerActivity.mFragments.size() == 3 && again.getTitle().length() > 0);
		assertEquals("[北京, 上海, 广州]", cities().toString());
		assertEquals("上海", again.getTitle().toString());
		assertEquals(1, pager(again).getCurrentItem());
	}

	@Test
	public void aLocationCityShowsTheLocationIcon() throws Exception {
		ViewPagerActivity activity = openPages("北京");
		// loc set to 1 marks the city as located.
		City located = city("杭州");
		located.setLoc(1);
		shadowOf(activity).callOnActivityResult(1, android.app.Activity.RESULT_OK,
				new android.content.Intent().putExtra("city", located));
		waitUntil(() -> "杭州".equals(activity.getTitle().toString()));
		ActionBar bar = activity.getSupportActionBar();
		// The home icon is shown only while the located city's page is current.
		assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);
		pager(activity).setCurrentItem(0);
		assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME);
	}

	@Test
	public void aNewCityFetchesAndSavesItsWeatherAndAStoredOneShowsItAgain() throws Exception {
		openPages("北京");
		WeatherInfo saved = DBHelper.getDBHelper(app).getWeaData().get(0);
		// The weather row shares its id with the saved city.
		assertEquals(ViewPagerActivity.mCityList.get(0).getId(), saved.getId());
		// Round 0 checks the freshly fetched page, and round 1 checks the same page rebuilt from
		// the database after teardown.
		for (int round = 0; round < 2; round++) {
			View page = page(0);
			// The release text is built from the stored refresh time by the same helper the page
			// uses.
			assertEquals("今天" + ColorFragment.getReleaseTime(saved.getRefTim()) + "发布", text(page, R.id.release_time));
			assertTemperature(page, "5");
			assertEquals("-2 ~ 8℃", text(page, R.id.temp_max));
			assertEquals("晴", text(page, R.id.current_wea));
			assertEquals("北风3-4级", text(page, R.id.current_wind));
			assertEquals("良", text(page, R.id.aqi_level_desc));
			assertEquals("85", text(page, R.id.pm_value));
			assertEquals(R.drawable.aqi_icon_yellow, drawn(page.findViewById(R.id.aqi_icon)));
			// The page background is whatever initBackground returns for 晴.
			assertEquals(ColorFragment.initBackground("晴"), drawn(page));
			// Tomorrow's weekday label: DAY_OF_WEEK is 1 for Sunday, so index day - 1 picks the
			// character. Monday is 2, which gives index 1 and 周一.
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, 1);
			assertEquals("周" + "日一二三四五六".charAt(day.get(Calendar.DAY_OF_WEEK) - 1), text(page, R.id.fore_one));
			assertEquals("-4 ~ 6℃", text(page, R.id.fore_one_temp));
			assertEquals("微风", text(page, R.id.fore_one_wind));
			assertEquals(R.drawable.weather_remind_sunshinecloudy_icon, drawn(page.findViewById(R.id.fore_one_pic)));
			assertEquals(R.drawable.weather_remind_cloudy_icon, drawn(page.findViewById(R.id.fore_two_pic)));
			assertEquals("-7 ~ 0℃", text(page, R.id.fore_three_temp));
			assertEquals(R.drawable.weather_remind_snow_icon, drawn(page.findViewById(R.id.fore_three_pic)));
			if (round == 0) {
				pages.pause().stop().destroy();
				Robolectric.buildActivity(ViewPagerActivity.class).setup();
				// Waits for the one rebuilt page to have its weather text filled in.
				waitUntil(() -> ViewPagerActivity.mFragments.size() == 1 && page(0) != null
						&& text(page(0), R.id.current_wea).length() > 0);
			}
		}
	}

	/** The minus sign and the digit images of the page show exactly this temperature. */
	static void assertTemperature(View page, String temperature) throws Exception {
		// The minus image is visible only for negative temperatures.
		assertEquals(temperature.startsWith("-") ? View.VISIBLE : View.GONE,
				page.findViewById(R.id.temp_minus).getVisibility());
		// Digits are matched from the right: temp_one holds the last digit, temp_decade the one
		// before it, temp_hundred the third, and unused places are GONE. For '-18', temp_one shows
		// t8, temp_decade shows t1, and temp_hundred is gone. The drawable is looked up by
		// reflection as R.drawable.t plus the digit.
		String digits = temperature.replace("-", "");
		int[] ids = {R.id.temp_one, R.id.temp_decade, R.id.temp_hundred};
		for (int i = 0; i < ids.length; i++) {
			View digit = page.findViewById(ids[i]);
			if (i < digits.length()) {
				assertEquals(View.VISIBLE, digit.getVisibility());
				char d = digits.charAt(digits.length() - 1 - i);
				assertEquals(R.drawable.class.getField("t" + d).getInt(null), drawn(digit));
			} else {
				assertEquals(View.GONE, digit.getVisibility());
			}
		}
	}

	@Test
	public void temperaturesShowRightOnFirstLoadAndAfterARefresh() throws Exception {
		// The third city is current and drawn first; page 1 is read without waiting because it is
		// the current page's neighbour.
		ViewPagerActivity activity = openPages("昆明", "天津", "哈尔滨");
		assertTemperature(page(2), "-18");
		assertTemperature(page(1), "0");
		pager(activity).setCurrentItem(0);
		waitUntil(() -> page(0) != null && text(page(0), R.id.temp_max).length() > 0);
		assertTemperature(page(0), "13");
		// For this city, temp_max holds a single-value text instead of a range.
		assertEquals("低温：13℃", text(page(0), R.id.temp_max));
		pager(activity).setCurrentItem(2);
		waitUntil(() -> page(2) != null && text(page(2), R.id.temp_max).length() > 0);
		DBHelper db = DBHelper.getDBHelper(app);
		// Each value is written to the database and pushed out with refreshCache. The wait retries
		// assertTemperature until the page redraws, treating a failed assertion as not yet done.
		// The values cover a one-digit positive, a negative and zero.
		for (String temperature : new String[]{"3", "-7", "0"}) {
			WeatherInfo info = db.getWeaData().get(2);
			info.setCurTmp(temperature);
			db.updateWeaData(info.getId(), info);
			CacheHelper.refreshCache();
			waitUntil(() -> {
				try {
					assertTemperature(page(2), temperature);
					return true;
				} catch (AssertionError stillOld) {
					return false;
				}
			});
		}
	}
}
