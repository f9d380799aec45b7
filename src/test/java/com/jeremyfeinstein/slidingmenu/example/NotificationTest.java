/*
 * Checks the app's two notifications through Robolectric's notification manager shadow. Id 1 shows
 * the current city's weather, and id 2 asks for a city when none is saved. shown inflates a
 * notification's RemoteViews into a real view so its texts and images can be read. shows polls for
 * a city and weather pair, because the notification is posted from background work.
 */
package com.jeremyfeinstein.slidingmenu.example;

import static com.jeremyfeinstein.slidingmenu.example.WeatherPagesTest.drawn;
import static com.jeremyfeinstein.slidingmenu.example.WeatherPagesTest.pager;
import static com.jeremyfeinstein.slidingmenu.example.WeatherPagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.example.city.WeatherInfo;
import com.jeremyfeinstein.slidingmenu.example.helper.DBHelper;
import com.jeremyfeinstein.slidingmenu.example.service.WeatherUpdateService;
import com.jeremyfeinstein.slidingmenu.example.sortlistview.CityActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The notifications (job 13). */
public class NotificationTest extends AppTestBase {
	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private View shown(int id) {
		Notification notification = notification(id);
		// apply inflates the RemoteViews against the app context; the result is null when no
		// notification has that id.
		return notification == null ? null : notification.contentView.apply(app, null);
	}

	private boolean shows(String city, String weather) {
		View shown = shown(1);
		return shown != null && city.equals(text(shown, R.id.notif_city)) && weather.equals(text(shown, R.id.notif_weather));
	}

	@Test
	public void theCurrentCitysWeatherFollowsPageChangesAndUpdates() throws Exception {
		ViewPagerActivity activity = openPages("北京", "上海");
		// The last added city is the current page, so 上海 is shown first.
		waitUntil(() -> shows("上海", "多云"));
		assertEquals("6 ~ 12℃", text(shown(1), R.id.notif_temp));
		assertEquals(R.drawable.weather_remind_sunshinecloudy_icon, drawn(shown(1).findViewById(R.id.notif_icon)));
		assertEquals(R.drawable.notif_level2, drawn(shown(1).findViewById(R.id.notif_pm)));
		// The ongoing flag keeps the notification from being swiped away.
		assertTrue((notification(1).flags & Notification.FLAG_ONGOING_EVENT) != 0);
		pager(activity).setCurrentItem(0);
		waitUntil(() -> shows("北京", "晴"));

		// Changing the stored weather and broadcasting 'action_notification_update' with the row
		// id makes the notification show the stored value.
		DBHelper db = DBHelper.getDBHelper(app);
		WeatherInfo stored = db.getWeaData().get(0);
		stored.setCurWeather("阴");
		db.updateWeaData(stored.getId(), stored);
		app.sendBroadcast(new Intent("action_notification_update").putExtra("id", stored.getId()));
		waitUntil(() -> shows("北京", "阴"));
		// The service is created before the check broadcast. With ignoreTime set, the test expects
		// a refetch from the server that brings back 晴 in both the database and the notification.
		Robolectric.buildService(WeatherUpdateService.class).create();
		app.sendBroadcast(new Intent(WeatherUpdateService.ACTION_CITY_INFO_CHECK).putExtra("ignoreTime", true));
		waitUntil(() -> "晴".equals(db.getWeaData().get(0).getCurWeather()) && shows("北京", "晴"));
	}

	@Test
	public void withNoCityNotificationTwoAsksToAddOne() throws Exception {
		// With no city saved, opening the picker posts notification 2, and the second child of its
		// view carries the no-city text.
		Robolectric.buildActivity(CityActivity.class).setup();
		View shown = shown(2);
		assertEquals(app.getString(R.string.no_city_notification),
				((TextView) ((ViewGroup) shown).getChildAt(1)).getText().toString());
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		openPages("北京").addCityNotification();
		assertTrue(notification(2) != null);
	}
}
