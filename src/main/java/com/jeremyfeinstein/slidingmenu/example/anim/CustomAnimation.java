/*
 * Shows the title resource as the screen's only content text, on top of BaseActivity's titled
 * screen and city-list menu, then gives the sliding menu the transformer so the menu's canvas is
 * drawn through it as it opens.
 */
package com.jeremyfeinstein.slidingmenu.example.anim;

import android.os.Bundle;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.example.BaseActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A screen whose sliding menu is drawn through the given transformer as it opens.
 */
public abstract class CustomAnimation extends BaseActivity {
	private int mTitleRes;
	private SlidingMenu.CanvasTransformer mTransformer;

	public CustomAnimation(int titleRes, SlidingMenu.CanvasTransformer transformer) {
		super(titleRes);
		mTitleRes = titleRes;
		mTransformer = transformer;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView content = new TextView(this);
		content.setText(mTitleRes);
		setContentView(content);
		// sm is assigned by BaseActivity.onCreate, so this call must stay after the super call
		// above.
		sm.setBehindCanvasTransformer(mTransformer);
	}
}
