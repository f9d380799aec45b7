/*
 * Drives the city picker: its list of a location row, hot cities and all cities by initial, the
 * letter side bar and the search box. It also checks what a pick does on a first run, on a normal
 * run, with pages already saved, without network, and while locating. open writes the 'isFirstIn'
 * preference, builds the picker and waits until the list holds more than the single location row.
 * names reads the adapter, and pick taps a city by name.
 */
package com.jeremyfeinstein.slidingmenu.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.example.app.WeatherApplication;
import com.jeremyfeinstein.slidingmenu.example.city.City;
import com.jeremyfeinstein.slidingmenu.example.helper.DBCacheHelper;
import com.jeremyfeinstein.slidingmenu.example.sortlistview.CityActivity;
import com.jeremyfeinstein.slidingmenu.example.sortlistview.CityComparator;
import com.jeremyfeinstein.slidingmenu.example.sortlistview.SideBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class CityActivityTest extends AppTestBase {
	private CityActivity picker;
	private ListView list;

	/**
	 * isFirstIn chooses first-run behaviour: a pick then only toasts, and the picker tries to
	 * locate the user by itself.
	 */
	private void open(boolean isFirstIn) throws Exception {
		app.getSharedPreferences("ling", 0).edit().putBoolean("isFirstIn", isFirstIn).commit();
		picker = Robolectric.buildActivity(CityActivity.class).setup().get();
		list = picker.findViewById(R.id.city_name);
		// The list grows past the first row only after background loading, so the test must wait.
		waitUntil(() -> list.getAdapter().getCount() > 1);
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every adapter item is expected to be a City; the cast fails otherwise.
			names.add(((City) adapter.getItem(i)).getCity());
		}
		return names;
	}

	private void pick(String name) {
		// lastIndexOf skips the hot-city copy near the top, so a city listed both as hot and by
		// letter is tapped in the full list.
		list.performItemClick(null, names().lastIndexOf(name), 0);
	}

	@Test
	public void listsLocationRowHotCitiesThenAllByLetterAndTheSideBarJumps() throws Exception {
		open(false);
		List<String> names = names();
		// One location row, six hot cities, then 22 cities grouped by initial.
		assertEquals(1 + 6 + 22, names.size());
		assertEquals(app.getString(R.string.city_location_fail), names.get(0));
		assertEquals("[北京, 上海, 广州, 深圳, 杭州, 成都]", names.subList(1, 7).toString());
		// A city compared with itself gives 0.
		assertEquals(0, new CityComparator().compare(city("北京"), city("北京")));
		// Scans from index 7, the first row past the hot cities, for the first city whose pinyin
		// initial is H.
		int firstH = 7;
		while (!((City) list.getAdapter().getItem(firstH)).getFirstPy().equals("H")) {
			firstH++;
		}
		SideBar sideBar = picker.findViewById(R.id.sideBar);
		// The middle of the eighth of 26 equal bands down the side bar: 7.5 / 26 of the height.
		// The test expects that band to be H.
		float y = sideBar.getHeight() * 7.5f / 26;
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		// The side bar writes the touched letter into the overlay text view.
		assertEquals("H", ((TextView) picker.findViewById(R.id.dialog)).getText().toString());
		// The jump is applied later, so the test waits for scrolling and then expects the first
		// visible row to be the first H city.
		waitUntil(() -> list.getFirstVisiblePosition() > 0);
		assertEquals(firstH, list.getFirstVisiblePosition());
	}

	@Test
	public void typingFiltersByChineseNameOrPinyinPrefix() throws Exception {
		open(false);
		TextView input = picker.findViewById(R.id.input_text);
		// A single character keeps the five names that contain it; sortedLike removes the
		// adapter's order from the check.
		input.setText("州");
		assertEquals("[杭州, 苏州, 福州, 郑州, 广州]", sortedLike(names(), "杭州 苏州 福州 郑州 广州"));
		// A pinyin prefix matches two cities.
		input.setText("xi");
		assertEquals("[西安, 厦门]", sortedLike(names(), "西安 厦门"));
		// A down/up pair 5 px from the right edge; the test expects it to clear the text and bring
		// back all 29 rows.
		float mark = input.getWidth() - 5;
		input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, mark, 10, 0));
		input.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, mark, 10, 0));
		assertEquals("", input.getText().toString());
		assertEquals(29, names().size());
	}

	/**
	 * Puts names into the order given by expected, so the assertion ignores the adapter's order.
	 * The size check fails when names holds anything missing from expected. For example, names
	 * [广州, 杭州] with expected "杭州 广州" returns [杭州, 广州].
	 */
	private static String sortedLike(List<String> names, String expected) {
		List<String> ordered = new ArrayList<String>();
		for (String name : expected.split(" ")) {
			if (names.contains(name)) {
				ordered.add(name);
			}
		}
		assertEquals(names.size(), ordered.size());
		return ordered.toString();
	}

	@Test
	public void aPickOpensTheWeatherPagesOrReturnsToThemOnce() throws Exception {
		// On a first run a pick only shows a toast.
		open(true);
		pick("杭州");
		assertEquals(app.getString(R.string.first_location_city), ShadowToast.getTextOfLatestToast());
		// On a normal run a pick starts the pages with the city as 'newCity', records in 'allCity'
		// that a city exists, and finishes the picker.
		open(false);
		pick("杭州");
		Intent started = shadowOf(picker).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("杭州", ((City) started.getParcelableExtra("newCity")).getCity());
		assertTrue(app.getSharedPreferences("allCity", 0).getBoolean("isExist", false));
		assertTrue(picker.isFinishing());

		// With 杭州 already saved, picking it again toasts same_city and keeps the picker open.
		// Picking 北京 instead returns it as a RESULT_OK result and does not start the pages.
		openPages("杭州");
		open(false);
		pick("杭州");
		assertEquals(app.getString(R.string.same_city), ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		pick("北京");
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("北京", ((City) shadowOf(picker).getResultIntent().getParcelableExtra("city")).getCity());
	}

	@Test
	public void withoutNetworkOrCityItRefuses() throws Exception {
		open(false);
		// Null active network info makes the app see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pick("杭州");
		assertEquals(app.getString(R.string.connect_fail),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Back with no city saved is refused with the city_add toast, and the picker stays open.
		picker.onBackPressed();
		assertEquals(app.getString(R.string.city_add), ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
	}

	@Test
	public void theFirstRunLocatesTheUserAndOpensTheLocatedCity() throws Exception {
		// The test feeds the location result through this property; the picker is expected to
		// return the city without the trailing 市.
		System.setProperty("location.city", "杭州市");
		open(true);
		// The located city comes back in the 'loc' extra with loc set to 1.
		waitUntil(() -> picker.isFinishing());
		City located = shadowOf(picker).getNextStartedActivity().getParcelableExtra("loc");
		assertEquals("杭州", located.getCity());
		assertEquals(1, located.getLoc());
		// A fresh start now goes to the pages, so the located city counts as saved.
		StartActivity next = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(ViewPagerActivity.class.getName(),
				shadowOf(next).getNextStartedActivity().getComponent().getClassName());
		// Only 杭州 carries the location flag in the location city list.
		for (City city : WeatherApplication.getLocCityList()) {
			assertEquals(city.getCity().equals("杭州") ? 1 : 0, city.getLoc());
		}
	}

	@Test
	public void aFailedFixShowsTheFailedRowWhoseTapLocatesAgain() throws Exception {
		open(true);
		// With no property set, the fix fails: a refresh_fail toast appears and the first row
		// keeps the failed text.
		waitUntil(() -> app.getString(R.string.refresh_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(app.getString(R.string.city_location_fail), names().get(0));
		System.setProperty("location.city", "西安市");
		// Tapping that first row changes its text to the locating text at once, before the new fix
		// arrives.
		list.performItemClick(null, 0, 0);
		assertEquals(app.getString(R.string.changecity_locationing), DBCacheHelper.initCity.getCity());
		waitUntil(() -> picker.isFinishing());
		assertEquals("西安", ((City) shadowOf(picker).getNextStartedActivity().getParcelableExtra("loc")).getCity());
	}

	@Test
	public void locationDialogsShow() throws Exception {
		open(false);
		// Each dialog method shows a dialog, and the second one is a different instance.
		picker.startLocationDialog();
		Dialog locating = ShadowDialog.getLatestDialog();
		assertTrue(locating.isShowing());
		picker.launchSuccessDialog();
		assertNotSame(locating, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
