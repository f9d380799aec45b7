/*
 * Supplies a CustomAnimation whose canvas transform slides content up from below as percentOpen
 * rises.
 */
package com.jeremyfeinstein.slidingmenu.example.anim;

import android.graphics.Canvas;
import android.view.animation.Interpolator;

import com.jeremyfeinstein.slidingmenu.example.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class CustomSlideAnimation extends CustomAnimation {
	private static Interpolator interp = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t + 1.0f;
		}
	};
	public CustomSlideAnimation() {
		super(R.string.anim_slide, new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The offset is height times (1 - eased): at 0 it is the full height, at 0.5 the
				// curve gives 0.875 so 12.5% of the height remains, and at 1 it is zero.
				canvas.translate(0, canvas.getHeight() * (1 - interp.getInterpolation(percentOpen)));
			}
		});
	}
}
