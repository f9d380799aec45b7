/*
 * Declares seven callbacks: one takes an int position, three take nothing, and three carry a
 * WeatherInfo or a list of them.
 */
package com.jeremyfeinstein.slidingmenu.example.Listener;

import com.jeremyfeinstein.slidingmenu.example.city.WeatherInfo;

import java.util.List;

public interface CityChangeListener {
	void onItemChanged(int pos);
	void onChoiceModeChanged();
	void onAddNewCity();
	void onNewCityAdded(WeatherInfo info);
	void onNewCityAdded(List<WeatherInfo> list);
	void onUpdateWeaInfo(WeatherInfo info);
	void onStateChanged();
}
