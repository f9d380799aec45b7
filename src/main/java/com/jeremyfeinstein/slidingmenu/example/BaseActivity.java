package com.jeremyfeinstein.slidingmenu.example;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.jeremyfeinstein.slidingmenu.example.city.City;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * A titled screen whose sliding menu holds the city list (SampleListFragment). A city that
 * CityActivity returns as a result reaches newCityAdded.
 */
public class BaseActivity extends SlidingFragmentActivity {
	private int mTitleRes;
	protected SlidingMenu sm;

	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
		setBehindContentView(R.layout.menu_frame);
		// replace, not add, so a recreated activity swaps the restored menu fragment for a fresh
		// SampleListFragment instead of stacking a second one in menu_frame.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new SampleListFragment()).commit();
		// sm is set only here, after super.onCreate and setBehindContentView; subclasses must call
		// super.onCreate before touching it.
		sm = getSlidingMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/** Request 1 (the menu's add) and 2 (after the last city was deleted) return a "city". */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result, or one without a "city" extra, leaves the screen unchanged.
		if (resultCode == RESULT_OK && data != null && data.hasExtra("city")) {
			newCityAdded((City) data.getParcelableExtra("city"));
		}
	}

	/**
	 * Hook for subclasses; does nothing here.
	 */
	protected void newCityAdded(City city) {
	}

	protected void resetMulChoiceMode() {
	}

	/** Called when the list's edit item is tapped: starts its action mode again. */
	public void startAction() {
		resetMulChoiceMode();
	}
}
