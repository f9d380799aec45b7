/*
 * Keeps the city picker's rows in memory, built by load as initCity followed by
 * CityActivity.loadDataFromDB. They are loaded on the first getCityInfo and afresh by
 * notifyCacheRefresh, which then calls each observer outside the class lock.
 */
package com.jeremyfeinstein.slidingmenu.example.helper;

import com.jeremyfeinstein.slidingmenu.example.R;
import com.jeremyfeinstein.slidingmenu.example.app.WeatherApplication;
import com.jeremyfeinstein.slidingmenu.example.city.City;
import com.jeremyfeinstein.slidingmenu.example.sortlistview.CityActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches the city picker's rows: the location row initCity, whose text tells the location status,
 * then the location, hot and all cities in CityActivity.loadDataFromDB's order.
 */
public class DBCacheHelper {
	public interface DataObserver {
		void onDataChanged();
	}

	/**
	 * initCity is one shared instance, and SortAdapter recognises the location row by identity
	 * with it, so an equal copy would not be treated as that row. Its text is the location-failure
	 * string, and building it needs WeatherApplication.getInstance to be set when this class
	 * loads.
	 */
	public static final City initCity = new City(0, "", WeatherApplication.getInstance()
			.getString(R.string.city_location_fail), "", "", "", "", 0, 0, 0);
	private static final List<DataObserver> mObservers = new ArrayList<DataObserver>();
	private static List<City> mCityInfo;

	public static synchronized void addObserver(DataObserver observer) {
		mObservers.add(observer);
	}

	public static synchronized void removeObserver(DataObserver observer) {
		mObservers.remove(observer);
	}

	public static synchronized List<City> getCityInfo() {
		if (mCityInfo == null) {
			mCityInfo = load();
		}
		return mCityInfo;
	}

	public static void notifyCacheRefresh() {
		List<DataObserver> observers;
		synchronized (DBCacheHelper.class) {
			mCityInfo = load();
			// The observer set is copied under the lock so callbacks run without it and may
			// register or unregister observers.
			observers = new ArrayList<DataObserver>(mObservers);
		}
		for (DataObserver observer : observers) {
			observer.onDataChanged();
		}
	}

	private static List<City> load() {
		List<City> list = new ArrayList<City>();
		list.add(initCity);
		list.addAll(CityActivity.loadDataFromDB());
		return list;
	}
}
