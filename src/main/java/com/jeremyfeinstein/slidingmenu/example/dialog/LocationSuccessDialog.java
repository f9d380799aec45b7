/*
 * Builds a dialog in the given theme whose only content is a white TextView, padded 40 pixels on
 * each side, that shows the location-success string.
 */
package com.jeremyfeinstein.slidingmenu.example.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.example.R;

/**
 * Shown once the user's city has been located.
 */
public class LocationSuccessDialog extends Dialog {
	public LocationSuccessDialog(Context context, int theme) {
		super(context, theme);
		TextView text = new TextView(context);
		text.setText(R.string.location_success);
		text.setTextColor(Color.WHITE);
		text.setPadding(40, 40, 40, 40);
		setContentView(text);
	}
}
