/*
 * Tests the sliding menu of the weather pages. It checks one row per saved city, taps that switch
 * pages, drags that open the menu, and an action mode that deletes or adds cities. open reuses
 * openPages and keeps the menu list and the SlidingMenu. row builds a fresh row view from the
 * adapter. settle advances the paused main looper by a second so posted and delayed work finishes.
 * drag feeds a synthetic swipe to the right.
 */
package com.jeremyfeinstein.slidingmenu.example;

import static com.jeremyfeinstein.slidingmenu.example.WeatherPagesTest.drawn;
import static com.jeremyfeinstein.slidingmenu.example.WeatherPagesTest.pager;
import static com.jeremyfeinstein.slidingmenu.example.WeatherPagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.example.city.City;
import com.jeremyfeinstein.slidingmenu.example.helper.CacheHelper;
import com.jeremyfeinstein.slidingmenu.example.helper.DBHelper;
import com.jeremyfeinstein.slidingmenu.example.sortlistview.CityActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The sliding city menu (job 10), deleting (job 11) and adding (job 12) cities from it. */
public class CityMenuTest extends AppTestBase {
	private ViewPagerActivity activity;
	private ListView menu;
	private SlidingMenu sm;

	private void open(String... names) throws Exception {
		activity = openPages(names);
		menu = (ListView) activity.findViewById(android.R.id.list);
		sm = activity.getSlidingMenu();
	}

	/**
	 * getView with a null convertView inflates a new row on each call, so the row shows the
	 * adapter's current data even when the list has not laid it out.
	 */
	private View row(int position) {
		return menu.getAdapter().getView(position, null, menu);
	}

	private void settle() {
		// idleFor moves Robolectric's clock forward one second and runs the delayed tasks that
		// fall due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void aRowPerCityWithIconRangeLocationMarkerAndTheCurrentHighlighted() throws Exception {
		open("北京", "上海");
		City located = city("杭州");
		// A city with loc set to 1 is added through the same result path the picker uses; the wait
		// ends when it becomes the third row.
		located.setLoc(1);
		shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("city", located));
		waitUntil(() -> menu.getAdapter().getCount() == 3);
		assertEquals("北京", text(row(0), R.id.row_city));
		// The row writes the range as low/high with a slash, while the page writes it as '-2 ~
		// 8℃'.
		assertEquals("-2/8℃", text(row(0), R.id.row_temp));
		assertEquals(R.drawable.weather_remind_sunshine_icon, drawn(row(0).findViewById(R.id.row_pic)));
		// Only the located city's row gets a left compound drawable.
		assertNull(((TextView) row(0).findViewById(R.id.row_city)).getCompoundDrawables()[0]);
		assertEquals(R.drawable.city_item_location, shadowOf(
				((TextView) row(2).findViewById(R.id.row_city)).getCompoundDrawables()[0]).getCreatedFromResId());
		// The last added city is the page on screen, so only its row has the selector background.
		assertEquals(R.drawable.item_bg_selector, drawn(row(2)));
		assertNull(row(1).getBackground());
	}

	@Test
	public void aTapShowsThatCitysPageAndClosesTheMenu() throws Exception {
		open("北京", "上海");
		// The menu opens by toggle; a tap on row 0 switches to page 0, sets the title and closes
		// the menu.
		sm.toggle();
		assertTrue(sm.isMenuShowing());
		menu.performItemClick(null, 0, 0);
		assertEquals(0, pager(activity).getCurrentItem());
		assertEquals("北京", activity.getTitle().toString());
		assertFalse(sm.isMenuShowing());
	}

	/**
	 * Ten moves of 25 px each, 10 ms apart, at y 200, carry the touch 250 px to the right of fromX
	 * before the finger lifts; starting from 5, it ends at 255.
	 */
	private void drag(float fromX) {
		long now = SystemClock.uptimeMillis();
		sm.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		for (int step = 1; step <= 10; step++) {
			sm.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, fromX + step * 25, 200, 0));
		}
		sm.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, fromX + 250, 200, 0));
	}

	@Test
	public void aSidewaysDragOpensTheMenuAnywhereOnTheFirstPageElseFromTheEdge() throws Exception {
		open("北京", "上海");
		// With two pages and the second one showing, a drag from a third of the width is ignored,
		// while a drag from 5 px at the edge opens the menu. On page 0 the same mid-screen drag
		// opens it.
		drag(sm.getWidth() / 3f);
		assertFalse(sm.isMenuShowing());
		drag(5);
		assertTrue(sm.isMenuShowing());
		sm.toggle();
		pager(activity).setCurrentItem(0);
		drag(sm.getWidth() / 3f);
		assertTrue(sm.isMenuShowing());
	}

	/** Long-presses the first row, then taps the action mode's item. */
	private void actionItem(int id) {
		// Checking row 0 starts the action mode, as a long press would. settle lets the mode's
		// items appear before the item is looked up in the decor view.
		menu.setItemChecked(0, true);
		settle();
		activity.getWindow().getDecorView().findViewById(id).performClick();
		settle();
	}

	@Test
	public void editModeDeletesACityEverywhereAndTheLastOpensThePicker() throws Exception {
		open("北京", "上海");
		sm.toggle();
		settle();
		actionItem(R.id.sample_edit);
		for (String gone : new String[]{"北京", "上海"}) {
			// Row 0 is used in each round, because after 北京 goes, 上海 moves up into its place.
			View row = menu.getChildAt(0);
			// In edit mode each row shows its icon. Tapping the icon reveals the row button, and
			// tapping the button deletes the city.
			assertEquals(View.VISIBLE, row.findViewById(R.id.row_icon).getVisibility());
			assertEquals(View.GONE, row.findViewById(R.id.row_btn).getVisibility());
			row.findViewById(R.id.row_icon).performClick();
			settle();
			assertEquals(View.VISIBLE, row.findViewById(R.id.row_btn).getVisibility());
			row.findViewById(R.id.row_btn).performClick();
			settle();
			// A delete removes the city from user data, the weather table, the weather cache, the
			// adapter and the page list; counts go from 2 to 1 after 北京 and from 1 to 0 after 上海.
			assertTrue(ShadowToast.showedToast("城市 " + gone + "被删除"));
			for (City city : DBHelper.getDBHelper(app).getUserData()) {
				assertFalse(city.getCity().equals(gone));
			}
			assertEquals(gone.equals("北京") ? 1 : 0, DBHelper.getDBHelper(app).getWeaData().size());
			assertEquals(gone.equals("北京") ? 1 : 0, CacheHelper.getWeatherInfo().size());
			assertEquals(gone.equals("北京") ? 1 : 0, menu.getAdapter().getCount());
			assertEquals(gone.equals("北京") ? 1 : 0, ViewPagerActivity.mCityList.size());
		}
		// Removing the last city starts the picker for a result with request code 2, clears the
		// allCity flag and toasts city_add.
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CityActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(2, picker.requestCode);
		assertFalse(app.getSharedPreferences("allCity", 0).getBoolean("isExist", true));
		assertEquals(app.getString(R.string.city_add), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backEndsEditModeAndTheNextLongPressStartsItAgain() throws Exception {
		open("北京");
		sm.toggle();
		settle();
		menu.setItemChecked(0, true);
		settle();
		assertEquals(View.VISIBLE, menu.getChildAt(0).findViewById(R.id.row_icon).getVisibility());
		// A full back key down/up pair ends the action mode and hides the row icons again.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
		assertEquals(View.GONE, menu.getChildAt(0).findViewById(R.id.row_icon).getVisibility());
		// Checking the row again starts a new action mode.
		menu.setItemChecked(0, true);
		settle();
		assertEquals(View.VISIBLE, menu.getChildAt(0).findViewById(R.id.row_icon).getVisibility());
	}

	@Test
	public void addOpensThePickerAndItsCityBecomesANewPageAndRow() throws Exception {
		open("北京");
		sm.toggle();
		settle();
		// The add item starts the picker for a result; feeding 上海 back as RESULT_OK adds a second
		// row and page and shows it.
		actionItem(R.id.sample_add);
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CityActivity.class.getName(), picker.intent.getComponent().getClassName());
		// receiveResult finds the pending request by its intent.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("city", city("上海")));
		waitUntil(() -> menu.getAdapter().getCount() == 2);
		assertEquals("上海", activity.getTitle().toString());
		assertEquals(1, pager(activity).getCurrentItem());
		assertEquals("上海", text(row(1), R.id.row_city));
	}
}
