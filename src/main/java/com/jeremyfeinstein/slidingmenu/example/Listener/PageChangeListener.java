/*
 * Declares six callbacks: one receives a page count, two take nothing, and three each carry a
 * single WeatherInfo record.
 */
package com.jeremyfeinstein.slidingmenu.example.Listener;

import com.jeremyfeinstein.slidingmenu.example.city.WeatherInfo;

public interface PageChangeListener {
	void onPageChanged(int pageCount);
	void onActionChanged();
	void onNotifyRefresh();
	void onRefreshSliData(WeatherInfo info);
	void onAddSliData(WeatherInfo info);
	void onDestryItem(WeatherInfo info);
}
