/*
 * Lists the refresh_time_names strings. Tapping row n takes entry n of refresh_time_minutes, turns
 * it into milliseconds and broadcasts it as ACTION_USER_REFRESH_TIME, then shows a toast and
 * closes.
 */
package com.jeremyfeinstein.slidingmenu.example.sortlistview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.example.R;
import com.jeremyfeinstein.slidingmenu.example.service.WeatherUpdateService;

/**
 * Lets the user pick how often the weather updates itself; the choice reaches the running
 * WeatherUpdateService as ACTION_USER_REFRESH_TIME with "time" in milliseconds.
 */
public class SettingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.refresh_time_names)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The two arrays are paired by index, so they must have the same order, and the
				// minutes array must be at least as long as the names array or a tap on an extra
				// row throws.
				int minutes = getResources().getIntArray(R.array.refresh_time_minutes)[position];
				Intent intent = new Intent(WeatherUpdateService.ACTION_USER_REFRESH_TIME);
				// The 1000L makes the product a long: 30 minutes gives 30 * 60 * 1000 = 1,800,000
				// ms.
				intent.putExtra("time", minutes * 60 * 1000L);
				sendBroadcast(intent);
				Toast.makeText(SettingActivity.this, R.string.setting_done, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		setContentView(list);
	}
}
