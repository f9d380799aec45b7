/*
 * Draws A to Z in equal horizontal bands down its height and maps each touch's y to a band index.
 * When the index changes, it tells the listener and shows the letter in the optional TextView; on
 * lift or cancel, it hides that TextView and forgets the last letter.
 */
package com.jeremyfeinstein.slidingmenu.example.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A strip of the letters A to Z; touching a letter reports it and shows it in the given TextView
 * until the finger lifts.
 */
public class SideBar extends View {
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private TextView mTextDialog;
	/**
	 * choose is the last index reported, or -1 for none; it keeps a finger resting on one letter
	 * from reporting it again on every move.
	 */
	private int choose = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			// Each baseline is the bottom of its band minus the descent, so descenders stay inside
			// the band: on a 520-pixel view each band is 20 pixels, and A's baseline is 20 minus
			// the descent.
			canvas.drawText(LETTERS[i], getWidth() / 2f, height * (i + 1) - paint.descent(), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: y = 130 on a 520-pixel view gives 130 / 520 * 26 = 6.5, truncated to 6, so G. A
		// y at or below the bottom gives 26 or more, which the range check ignores; a y just above
		// the top still truncates to 0.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (c != choose && c >= 0 && c < LETTERS.length) {
			choose = c;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[c]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
		}
		// Returning true claims the gesture, so its later move and up events keep coming to this
		// view.
		return true;
	}
}
