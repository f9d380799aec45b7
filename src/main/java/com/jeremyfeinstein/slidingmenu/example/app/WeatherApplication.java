package com.jeremyfeinstein.slidingmenu.example.app;

import android.app.Application;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.jeremyfeinstein.slidingmenu.example.city.City;
import com.jeremyfeinstein.slidingmenu.example.db.CityDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Copies city.db out of the assets on first start, keeps its city lists, and owns the location
 * client, whose fixes reach mHandler as message 291.
 */
public class WeatherApplication extends Application {
	/** Where the weather API is served; the system property "weather.server" points it elsewhere. */
	public static String WEATHER_SERVER = System.getProperty("weather.server", "http://api.map.baidu.com");
	public static String PATH;
	private static WeatherApplication mApplication;
	private static CityDB mCityDB;
	private static List<City> mCityList;
	private static List<City> mHotCityList;

	public LocationClient mLocationClient;
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		File db = getDatabasePath(CityDB.CITY_DB_NAME);
		// PATH is set before any CityDB opens; DBHelper later opens city.db through it.
		PATH = db.getPath();
		// Copies only when the file is absent, so an existing city.db, with any loc flags written
		// into it, is never overwritten.
		if (!db.exists()) {
			copyCityDB(db);
		}
		mCityDB = new CityDB(this, PATH);
		mCityList = mCityDB.getAllCity();
		mHotCityList = mCityDB.getHotCity();
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Fixes arriving while no screen has set mHandler are dropped.
				if (mHandler != null) {
					// Receivers must match what-code 291; the BDLocation travels as obj.
					mHandler.sendMessage(mHandler.obtainMessage(291, location));
				}
			}
		});
	}

	private void copyCityDB(File db) {
		db.getParentFile().mkdirs();
		try {
			InputStream in = getAssets().open(CityDB.CITY_DB_NAME);
			OutputStream out = new FileOutputStream(db);
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 at end of stream; the loop also stops on 0.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static WeatherApplication getInstance() {
		return mApplication;
	}

	public static List<City> getCityList() {
		return mCityList;
	}

	public static List<City> getHotCityList() {
		return mHotCityList;
	}

	/** Read afresh each time: locating a city sets its loc flag in this table. */
	public static List<City> getLocCityList() {
		return mCityDB.getLocCity();
	}
}
