package com.jeremyfeinstein.slidingmenu.example.dialog;

import android.app.Dialog;
import android.content.Context;

import com.jeremyfeinstein.slidingmenu.example.R;

/**
 * Shown while the user's city is being located.
 */
public class StartLocationDialog extends Dialog {
	public StartLocationDialog(Context context, int theme) {
		super(context, theme);
		// The caller's theme decides the window look; the content comes from the layout.
		setContentView(R.layout.pop_first_auto_location);
	}
}
