/*
 * Drives the app under Robolectric from StartActivity. Each pass builds and sets up the next
 * started activity, waits, and prints its visible texts; on a NavigationActivity it also jumps to
 * the last guide page and clicks the visible start button. It then starts every queued service and
 * hands a finishing activity's result back to the activity that asked for it, stopping once no
 * further activity has been started. The local weather server's URL replaces WEATHER_SERVER, and
 * the system property location.city carries the -Dcity value.
 */
package com.jeremyfeinstein.slidingmenu.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.example.app.WeatherApplication;
import com.jeremyfeinstein.slidingmenu.example.sortlistview.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import weatherstub.WeatherServer;

/**
 * Starts the app from its launcher under Robolectric and plays the phone: it creates each activity
 * and service that the app starts, hands results back, taps the guide's start button, and prints
 * every screen it passes through. The weather stand-in serves on this machine; the location
 * stand-in reports the city given as -Dcity (default 杭州市).
 * Run: mvn -q test -Dtest=Phone -Dcity=北京市
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
	private final List<Activity> activities = new ArrayList<Activity>();

	@Test
	public void run() throws Exception {
		WeatherServer server = WeatherServer.start();
		// The field is assigned directly, so this works whether or not WeatherApplication has
		// already read weather.server.
		WeatherApplication.WEATHER_SERVER = server.url();
		System.setProperty("location.city", System.getProperty("city", "杭州市"));
		Application app = RuntimeEnvironment.getApplication();
		Intent next = new Intent(app, StartActivity.class);
		while (next != null) {
			// callerOf also pops the caller's for-result record, so the same intent is not matched
			// to that caller twice.
			Activity caller = callerOf(next);
			Activity activity = Robolectric.buildActivity(classOf(next), next).setup().get();
			activities.add(activity);
			settle();
			print(activity);
			if (activity instanceof NavigationActivity) {
				ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
				System.out.println("(" + pager.getAdapter().getCount() + " guide pages; swipe to the last)");
				// Sets the last page directly instead of playing a swipe.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				settle();
				// Only the pages the pager keeps as children are checked, and any whose start
				// button is visible gets clicked.
				for (int i = 0; i < pager.getChildCount(); i++) {
					View button = pager.getChildAt(i).findViewById(R.id.button);
					if (button.getVisibility() == View.VISIBLE) {
						System.out.println("(tap the start button)");
						button.performClick();
					}
				}
			}
			Intent service;
			// Robolectric only records started services, so each one is built, created and given
			// one start command here, with flags 0 and startId 1.
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				Robolectric.buildService(serviceOf(service), service).create().startCommand(0, 1);
			}
			settle();
			// A result goes back only when an activity had started this one for a result and this
			// one has finished; the code and intent come from its shadow.
			if (caller != null && activity.isFinishing()) {
				ShadowActivity shadow = shadowOf(activity);
				shadowOf(caller).receiveResult(next, shadow.getResultCode(), shadow.getResultIntent());
				settle();
			}
			next = shadowOf(app).getNextStartedActivity();
		}
		server.stop();
	}

	/** The activity that started this intent for a result, if one did. */
	private Activity callerOf(Intent intent) {
		for (Activity a : activities) {
			ShadowActivity.IntentForResult started = shadowOf(a).peekNextStartedActivityForResult();
			// filterEquals ignores extras, so two intents that differ only in extras would match
			// the same caller.
			if (started != null && started.intent.filterEquals(intent)) {
				shadowOf(a).getNextStartedActivityForResult();
				return a;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceOf(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
	}

	/** Lets background work finish and the main thread run what it posted. */
	private static void settle() throws InterruptedException {
		// Sixty rounds of 50 ms give background threads about three seconds, draining the main
		// looper between naps.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println(texts.toString().trim());
		if (ShadowToast.shownToastCount() > 0) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Toasts are reset after printing, so the next screen reports only its own toast.
		ShadowToast.reset();
	}

	private static void collect(View view, StringBuilder texts) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
