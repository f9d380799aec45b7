/*
 * Watches its own text and shows the clear drawable in the right compound slot only while the text
 * is non-empty. onTouchEvent treats a finger lifted over the right padding area, while that
 * drawable is shown, as a tap on it and empties the field.
 */
package com.jeremyfeinstein.slidingmenu.example.sortlistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.jeremyfeinstein.slidingmenu.example.R;

/**
 * The search field: while it holds text it shows a clear mark on the right, and a tap on the mark
 * empties it.
 */
public class ClearEditText extends EditText {
	private final Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(R.drawable.search_clear);
		// Bounds must be set here because setCompoundDrawables draws each drawable at the bounds
		// it already has.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void setClearIconVisible(boolean visible) {
		setCompoundDrawables(null, null, visible ? mClearDrawable : null, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right drawable; getTotalPaddingRight includes that drawable's width, so
		// the hit area runs from the drawable's left edge to the view's right edge.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
