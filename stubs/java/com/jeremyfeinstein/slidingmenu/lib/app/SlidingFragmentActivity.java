/**
 * Stand-in for the SlidingMenu library (not served by any registry): an
 * ActionBarSherlock fragment activity whose content sits in a SlidingMenu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Activity that puts its content view above a menu view in a
 * {@link SlidingMenu}, which becomes the window content.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;
	private boolean mMenuInstalled;
	private boolean mSlidingActionBarEnabled = true;

	/** Calls through to super, then creates the sliding menu. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Unlike the library, which throws in onPostCreate when no behind view was set, this stub
		// needs no menu.
		super.onCreate(savedInstanceState);
		getSlidingMenu();
	}

	/**
	 * Puts the view into the sliding menu as its content, and makes the
	 * sliding menu the window content the first time.
	 */
	@Override
	public void setContentView(View v) {
		SlidingMenu menu = getSlidingMenu();
		menu.setContent(v);
		if (!mMenuInstalled) {
			mMenuInstalled = true;
			super.setContentView(menu);
		}
	}

	/** Inflates the layout and makes it the menu. */
	public void setBehindContentView(int layoutResId) {
		SlidingMenu menu = getSlidingMenu();
		View v = getLayoutInflater().inflate(layoutResId, menu, false);
		menu.setMenu(v);
	}

	/** Returns the sliding menu of this activity. */
	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	/**
	 * Sets whether the action bar slides with the content. This stand-in
	 * keeps the action bar fixed either way and only stores the flag.
	 */
	public void setSlidingActionBarEnabled(boolean b) {
		mSlidingActionBarEnabled = b;
	}
}
