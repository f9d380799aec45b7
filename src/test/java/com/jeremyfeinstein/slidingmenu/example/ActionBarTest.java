/*
 * Checks ViewPagerActivity's custom action bar, its popup, its options menu and its Back handling
 * on pages opened by openPages. The bar's first two buttons show toasts, and the third button and
 * the Menu key toggle one popup whose items each close it; of those items, only the last starts
 * SettingActivity. Back pressed twice within three seconds starts a HOME intent and calls
 * System.exit, which a temporary SecurityManager turns into an exception.
 */
package com.jeremyfeinstein.slidingmenu.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.jeremyfeinstein.slidingmenu.example.sortlistview.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

/** The custom action bar, its popup and the options menu (job 14); leaving with Back (job 15). */
public class ActionBarTest extends AppTestBase {
	private ViewPagerActivity activity;

	private void assertStarted(String className) {
		// getNextStartedActivity pops the oldest recorded start, so each call checks and consumes
		// one.
		assertEquals(className, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private void key(int keyCode) {
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void barButtonsToastAndTheOverflowOrMenuKeyToggleThePopup() throws Exception {
		activity = openPages("北京");
		View bar = activity.getSupportActionBar().getCustomView();
		bar.findViewById(R.id.image1).performClick();
		assertEquals(app.getString(R.string.taobao), ShadowToast.getTextOfLatestToast());
		bar.findViewById(R.id.image2).performClick();
		assertEquals(app.getString(R.string.app_store), ShadowToast.getTextOfLatestToast());
		bar.findViewById(R.id.image3).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		bar.findViewById(R.id.image3).performClick();
		assertFalse(popup.isShowing());
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(popup.isShowing());
		key(KeyEvent.KEYCODE_MENU);
		assertFalse(popup.isShowing());
		for (int id : new int[]{R.id.setting_login, R.id.setting_camera, R.id.setting_skin, R.id.setting}) {
			key(KeyEvent.KEYCODE_MENU);
			// The same PopupWindow is reused: it is fetched once above and reopened with the Menu
			// key before each item click.
			popup.getContentView().findViewById(id).performClick();
			assertFalse(popup.isShowing());
		}
		// Exactly one start is expected from the four items, and it must be the settings screen.
		assertStarted(SettingActivity.class.getName());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void optionsMenuItemsToastOrOpenSettings() throws Exception {
		activity = openPages("北京");
		int[] ids = {R.id.log_settings, R.id.camera_settings, R.id.skin_settings};
		int[] toasts = {R.string.set_log, R.string.set_camera, R.string.set_skin};
		for (int i = 0; i < ids.length; i++) {
			shadowOf(activity).clickMenuItem(ids[i]);
			assertEquals(app.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertStarted(SettingActivity.class.getName());
	}

	@Test
	public void backTwiceWithinThreeSecondsLeaves() throws Exception {
		activity = openPages("北京");
		// Discards one recorded start, if any, left from opening the pages, so the later checks
		// see only starts made by Back.
		shadowOf(activity).getNextStartedActivity();
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(app.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		// Moving the clock on by 3100 ms passes the three-second window, so the next Back counts
		// as a first press again and shows one more toast instead of leaving.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		ShadowToast.reset();
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The manager allows every permission but turns System.exit into a SecurityException, so
		// the JVM keeps running and the test can inspect the HOME intent started before the exit.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			key(KeyEvent.KEYCODE_BACK);
			fail("the app did not leave");
		} catch (SecurityException exit) {
			Intent home = shadowOf(activity).getNextStartedActivity();
			assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		} finally {
			// Clearing the manager in finally stops the exit block from reaching later tests.
			System.setSecurityManager(null);
		}
	}
}
