/*
 * Keeps the user's weather rows from DBHelper.getWeaData in memory, loading them on the first
 * getWeatherInfo and reloading them in refreshCache, which then calls onDataChanged on each
 * registered observer. The class lock guards both the list and the observer set.
 */
package com.jeremyfeinstein.slidingmenu.example.helper;

import com.jeremyfeinstein.slidingmenu.example.app.WeatherApplication;
import com.jeremyfeinstein.slidingmenu.example.city.WeatherInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches the user's weather rows. refreshCache reloads them and tells every observer; both are
 * called from background threads too.
 */
public class CacheHelper {
	public interface DataObserver {
		void onDataChanged();
	}

	private static final List<DataObserver> mObservers = new ArrayList<DataObserver>();
	private static List<WeatherInfo> mWeatherInfo;

	public static synchronized void addObserver(DataObserver observer) {
		mObservers.add(observer);
	}

	public static synchronized void removeObserver(DataObserver observer) {
		mObservers.remove(observer);
	}

	public static synchronized List<WeatherInfo> getWeatherInfo() {
		if (mWeatherInfo == null) {
			mWeatherInfo = load();
		}
		return mWeatherInfo;
	}

	public static void refreshCache() {
		List<DataObserver> observers;
		synchronized (CacheHelper.class) {
			mWeatherInfo = load();
			// Observers are copied under the lock and called outside it, so a callback can add or
			// remove an observer, or call getWeatherInfo, without breaking the loop or running
			// while the lock is held.
			observers = new ArrayList<DataObserver>(mObservers);
		}
		for (DataObserver observer : observers) {
			observer.onDataChanged();
		}
	}

	private static List<WeatherInfo> load() {
		return DBHelper.getDBHelper(WeatherApplication.getInstance()).getWeaData();
	}
}
