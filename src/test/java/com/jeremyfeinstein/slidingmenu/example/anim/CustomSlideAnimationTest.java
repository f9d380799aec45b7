/*
 * Drives the slide-up menu screen with touch events and records every vertical canvas shift while
 * the menu is drawn. The test checks that the menu is shifted down while half open and not shifted
 * at all once open.
 */
package com.jeremyfeinstein.slidingmenu.example.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jeremyfeinstein.slidingmenu.example.AppTestBase;
import com.jeremyfeinstein.slidingmenu.example.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The slide-up menu screen (job 16). */
public class CustomSlideAnimationTest extends AppTestBase {
	/** The vertical shifts the canvas gets while the menu is drawn. */
	private static List<Float> shifts(SlidingMenu sm) {
		final List<Float> shifts = new ArrayList<Float>();
		// This Canvas subclass records the dy of each translate call. The menu draws through its
		// transformer onto this canvas, so the transformer's shifts land in the list.
		sm.draw(new Canvas(Bitmap.createBitmap(sm.getWidth(), sm.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void translate(float dx, float dy) {
				shifts.add(dy);
				super.translate(dx, dy);
			}
		});
		return shifts;
	}

	@Test
	public void opensAndItsMenuSlidesUpIntoPlaceAsItOpens() {
		CustomSlideAnimation screen = Robolectric.buildActivity(CustomSlideAnimation.class).setup().get();
		assertEquals(app.getString(R.string.anim_slide), screen.getTitle().toString());
		SlidingMenu sm = screen.getSlidingMenu();
		// Half the menu width, which is the view width less the 60dp behind offset.
		float halfOpen = (sm.getWidth() - 60 * app.getResources().getDisplayMetrics().density) / 2;
		long now = SystemClock.uptimeMillis();
		// x 10 lies inside the 48dp margin, so a drag may start here in either touch mode.
		sm.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
		for (int step = 1; step <= 10; step++) {
			// Drag offsets are measured from the down x, so after ten moves the content sits
			// halfOpen to the right and percentOpen is 0.5.
			sm.dispatchTouchEvent(MotionEvent.obtain(now, now + step, MotionEvent.ACTION_MOVE, 10 + halfOpen * step / 10, 100, 0));
		}
		// Only the largest shift is compared, since the canvas may also record other translations;
		// the tolerance is half a pixel.
		assertEquals(sm.getHeight() * 0.125f, Collections.max(shifts(sm)), 0.5f);
		// The menu opens only when the offset is strictly more than half the menu width. Releasing
		// 5 pixels past half therefore opens it and snaps the offset to the full width.
		sm.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10 + halfOpen + 5, 100, 0));
		assertTrue(sm.isMenuShowing());
		assertEquals(0f, Collections.max(shifts(sm)), 0f);
	}
}
