package com.jeremyfeinstein.slidingmenu.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.example.sortlistview.CityActivity;

/**
 * The launcher: with no city chosen yet ("allCity"/"isExist") it opens the city picker, else the
 * weather pages.
 */
public class StartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isExist = getSharedPreferences("allCity", MODE_PRIVATE).getBoolean("isExist", false);
		// finish() right after, so Back from the next screen never returns to this empty launcher.
		startActivity(new Intent(this, isExist ? ViewPagerActivity.class : CityActivity.class));
		finish();
	}
}
