/*
 * Gives every Robolectric test in the package one shared weather server, a fresh application and
 * common helpers. Before each test resetApp points the application at the server and wipes the
 * static lists held by the activities and cache helpers, because static fields outlive a single
 * test in the same JVM. openPages then drives the pages through their normal entry path and waits
 * on the database. waitUntil pumps the paused main looper while background threads finish.
 */
package com.jeremyfeinstein.slidingmenu.example;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jeremyfeinstein.slidingmenu.example.app.WeatherApplication;
import com.jeremyfeinstein.slidingmenu.example.city.City;
import com.jeremyfeinstein.slidingmenu.example.helper.CacheHelper;
import com.jeremyfeinstein.slidingmenu.example.helper.DBCacheHelper;
import com.jeremyfeinstein.slidingmenu.example.helper.DBHelper;
import com.jeremyfeinstein.slidingmenu.example.sortlistview.CityActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import weatherstub.WeatherServer;

/** Starts the weather stand-in once and clears the app's static state before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static, so the server started by the first test is reused by every later test in the same
	 * JVM.
	 */
	protected static WeatherServer server;
	protected Application app;
	/**
	 * Controller of the activity built by openPages, kept so tests can pause, stop and destroy it
	 * before building the pages again.
	 */
	protected ActivityController<ViewPagerActivity> pages;

	@Before
	public void resetApp() throws Exception {
		// Lazy start: only the first test pays for starting the server.
		if (server == null) {
			server = WeatherServer.start();
		}
		// Reassigned before every test, so the app's static server address always names this
		// server's URL before any activity starts.
		WeatherApplication.WEATHER_SERVER = server.url();
		app = RuntimeEnvironment.getApplication();
		// Tests that want a successful location fix set this property, and clearing it keeps one
		// test's fix out of the next.
		System.clearProperty("location.city");
		// Static activity state would otherwise carry fragments, cities, listener and notification
		// manager over from an earlier test.
		ViewPagerActivity.mFragments = null;
		ViewPagerActivity.mCityList = null;
		ViewPagerActivity.mListener = null;
		CityActivity.notificationManager = null;
		// For both cache helpers, the observer list is emptied in place so the field stays
		// non-null, and every other List-typed field is set to null.
		for (Class<?> helper : new Class<?>[]{CacheHelper.class, DBCacheHelper.class}) {
			for (Field field : helper.getDeclaredFields()) {
				// setAccessible lets get and set reach fields that are not public.
				field.setAccessible(true);
				if (field.getName().equals("mObservers")) {
					((List<?>) field.get(null)).clear();
				} else if (List.class.isAssignableFrom(field.getType())) {
					// A null target addresses the static field.
					field.set(null, null);
				}
			}
		}
		// Resets the first-row city to the failed-location text, which CityActivityTest expects as
		// the first name in the picker.
		DBCacheHelper.initCity.setCity(app.getString(R.string.city_location_fail));
	}

	/** Runs the main thread until the condition holds, letting background threads work. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Fifteen-second deadline in wall-clock time, since background threads run in real time
		// rather than on Robolectric's paused clock.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs every task queued on the paused main looper, so results posted from background
			// threads are delivered before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The condition has already been checked once before the deadline test, so it is
			// always evaluated at least once; fail throws and ends the loop.
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// The short sleep gives background threads real time to post their results.
			Thread.sleep(20);
		}
	}

	/**
	 * Exact-name lookup in the application's full city list; an unknown name throws instead of
	 * returning null, so a misspelt city fails the test at once.
	 */
	protected static City city(String name) {
		for (City city : WeatherApplication.getCityList()) {
			if (city.getCity().equals(name)) {
				return city;
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** Past the guide, the weather pages with the cities picked in turn, each fetched and saved. */
	protected ViewPagerActivity openPages(String... names) throws Exception {
		// Marks the guide as seen; otherwise the weather pages start the guide, as
		// NavigationActivityTest shows.
		app.getSharedPreferences("ling", 0).edit().putBoolean("isFirstIn", false).commit();
		// The first city travels as the 'newCity' extra, the same extra the picker sends.
		Intent intent = new Intent(app, ViewPagerActivity.class).putExtra("newCity", city(names[0]));
		pages = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup();
		final ViewPagerActivity activity = pages.get();
		// Cities after the first come in through the activity result with request code 1. After
		// each city the loop waits until the database holds i + 1 weather rows, so with three
		// names it waits for 1, then 2, then 3.
		for (int i = 0; i < names.length; i++) {
			if (i > 0) {
				shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK,
						new Intent().putExtra("city", city(names[i])));
			}
			final int count = i + 1;
			waitUntil(() -> DBHelper.getDBHelper(app).getWeaData().size() == count);
		}
		// A non-empty title is the sign that the current page is on screen.
		waitUntil(() -> activity.getTitle().length() > 0);
		return activity;
	}
}
