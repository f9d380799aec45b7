/*
 * Checks the three ways a city's weather gets refreshed: a pull-down on its page, the repeating
 * alarm check from the update service, and the interval chosen on the settings screen. Each test
 * first stores Beijing's weather with a chosen age and a weather text the server does not return.
 * Any later change to the page, the menu row or the database can therefore only come from a fetch.
 * The helpers fire the gesture or the alarm, and waitUntil polls until the asynchronous result
 * appears.
 */
package com.jeremyfeinstein.slidingmenu.example;

import static com.jeremyfeinstein.slidingmenu.example.WeatherPagesTest.assertTemperature;
import static com.jeremyfeinstein.slidingmenu.example.WeatherPagesTest.page;
import static com.jeremyfeinstein.slidingmenu.example.WeatherPagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.example.app.WeatherApplication;
import com.jeremyfeinstein.slidingmenu.example.city.WeatherInfo;
import com.jeremyfeinstein.slidingmenu.example.helper.CacheHelper;
import com.jeremyfeinstein.slidingmenu.example.helper.DBHelper;
import com.jeremyfeinstein.slidingmenu.example.service.WeatherUpdateService;
import com.jeremyfeinstein.slidingmenu.example.sortlistview.SettingActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/** Pull to refresh (job 7), the automatic update (job 8) and its setting (job 9). */
public class WeatherUpdateTest extends AppTestBase {
	private static final long MINUTE = 60 * 1000L;
	private ViewPagerActivity activity;

	/** Beijing's page, the update service running, and its stored weather older and other than now. */
	private void openWithStoredWeather(long age) throws Exception {
		activity = openPages("北京");
		// The alarm tests fire the alarm found after this setup, so the service has to be created
		// here.
		Robolectric.buildService(WeatherUpdateService.class).create();
		DBHelper db = DBHelper.getDBHelper(app);
		WeatherInfo info = db.getWeaData().get(0);
		// The refresh time is set age milliseconds in the past; 0 means just refreshed.
		info.setRefTim(System.currentTimeMillis() - age);
		// Weather, range and temperature are overwritten with values unlike the served ones, so a
		// successful fetch shows up as a change.
		info.setCurWeather("阴");
		info.setCurTmpRange("1 ~ 2℃");
		info.setCurTmp("-12");
		db.updateWeaData(info.getId(), info);
		// The cache is refreshed after the write so that later reads return the overwritten row.
		CacheHelper.refreshCache();
		// Pushes the stored row to the page and waits for it to show, so each test starts from a
		// page displaying the old weather.
		activity.passRefreshData(db.getWeaData().get(0));
		waitUntil(() -> "阴".equals(text(page(0), R.id.current_wea)));
	}

	private View pull() {
		// Drags down half the page height from near its top. The pull threshold is a quarter of
		// the layout height, so the single move passes it: for a height of 800, a move of 400
		// beats 200.
		ViewGroup layout = (ViewGroup) page(0);
		long now = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f;
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, 10 + layout.getHeight() / 2f, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 10 + layout.getHeight() / 2f, 0));
		// The pull layout keeps its progress bar as the last child, so that child is the spinner.
		View spinner = layout.getChildAt(layout.getChildCount() - 1);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		return spinner;
	}

	/**
	 * Row 0 is taken straight from the adapter. It shows the range as low/high, e.g. 1/2℃ for the
	 * stored 1 ~ 2℃.
	 */
	private String menuRowRange() {
		ListView menu = (ListView) activity.findViewById(android.R.id.list);
		return text(menu.getAdapter().getView(0, null, menu), R.id.row_temp);
	}

	@Test
	public void pullingDownRefreshesThePageAndItsMenuRow() throws Exception {
		openWithStoredWeather(0);
		assertEquals("1/2℃", menuRowRange());
		View spinner = pull();
		// Waits for both the new weather and the hidden spinner, because the page text alone does
		// not show that the refresh has ended.
		waitUntil(() -> "晴".equals(text(page(0), R.id.current_wea)) && spinner.getVisibility() == View.GONE);
		assertTemperature(page(0), "5");
		assertEquals("-2 ~ 8℃", text(page(0), R.id.temp_max));
		// The fetched -2 ~ 8℃ shows up as -2/8℃, so the pull also updates the menu row.
		assertEquals("-2/8℃", menuRowRange());
		assertEquals("晴", DBHelper.getDBHelper(app).getWeaData().get(0).getCurWeather());
	}

	@Test
	public void aFailedRefreshSaysSoAndStopsTheSpinner() throws Exception {
		openWithStoredWeather(0);
		// Fetches go to a path the server does not serve, so the refresh fails.
		WeatherApplication.WEATHER_SERVER = server.url() + "/gone";
		View spinner = pull();
		waitUntil(() -> spinner.getVisibility() == View.GONE);
		assertEquals(app.getString(R.string.refresh_fail), ShadowToast.getTextOfLatestToast());
		// After the failure, the page still shows the stored weather.
		assertEquals("阴", text(page(0), R.id.current_wea));
	}

	private ShadowAlarmManager.ScheduledAlarm alarm() {
		// This is the next alarm scheduled with the shadow AlarmManager; sending its operation
		// runs one check by hand.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	/**
	 * Only the refresh time moves, so the overwritten weather can still change only through a
	 * fetch.
	 */
	private void age(long age) {
		DBHelper db = DBHelper.getDBHelper(app);
		WeatherInfo info = db.getWeaData().get(0);
		info.setRefTim(System.currentTimeMillis() - age);
		db.updateWeaData(info.getId(), info);
	}

	private void fireAndExpect(String weather) throws Exception {
		alarm().operation.send();
		// Without this pause, expecting an unchanged weather would pass at once. The pause gives a
		// check that should not fetch time to finish first.
		Thread.sleep(500);
		waitUntil(() -> weather.equals(DBHelper.getDBHelper(app).getWeaData().get(0).getCurWeather()));
	}

	@Test
	public void theRepeatingCheckFetchesWeatherOlderThanTheInterval() throws Exception {
		openWithStoredWeather(50 * MINUTE);
		// The check repeats every 3 minutes. A 50 minute age leaves the stored weather and 61
		// minutes brings a fetch, so the age that triggers a fetch lies between the two.
		assertEquals(3 * MINUTE, alarm().interval);
		fireAndExpect("阴");
		age(61 * MINUTE);
		fireAndExpect("晴");
		waitUntil(() -> "晴".equals(text(page(0), R.id.current_wea)));
	}

	@Test
	public void aPullWhileTheRepeatingCheckRunsEndsAfterThatCheckEnds() throws Exception {
		openWithStoredWeather(61 * MINUTE);
		List<CountDownLatch> held = new CopyOnWriteArrayList<>();
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Each request waits on its own latch, and held counts the requests that arrived.
		slow.createContext("/", exchange -> {
			CountDownLatch latch = new CountDownLatch(1);
			held.add(latch);
			try {
				latch.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Every held request ends in a 404, so both fetches fail.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		// A cached pool lets the alarm's request and the pull's request wait at the same time.
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.start();
		WeatherApplication.WEATHER_SERVER = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + slow.getAddress().getPort();
		alarm().operation.send();
		// The first request comes from the alarm check, because the 61 minute age is past the
		// interval. The pull then adds a second.
		waitUntil(() -> held.size() == 1);
		View spinner = pull();
		waitUntil(() -> held.size() == 2);
		// The alarm check's request is released first and the pull's half a second later. Only
		// then must the spinner hide and the failure toast show.
		held.get(0).countDown();
		Thread.sleep(500);
		held.get(1).countDown();
		waitUntil(() -> spinner.getVisibility() == View.GONE);
		assertEquals(app.getString(R.string.refresh_fail), ShadowToast.getTextOfLatestToast());
		slow.stop(0);
	}

	@Test
	public void theChosenIntervalReachesTheService() throws Exception {
		openWithStoredWeather(50 * MINUTE);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Before any choice, a 50 minute age is under the interval and nothing is fetched.
		fireAndExpect("阴");
		((ListView) ((ViewGroup) setting.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
		// After the first settings row is clicked, the same 50 minute age is past the interval, so
		// the check fetches.
		fireAndExpect("晴");
	}
}
