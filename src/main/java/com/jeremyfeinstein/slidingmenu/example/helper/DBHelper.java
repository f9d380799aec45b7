package com.jeremyfeinstein.slidingmenu.example.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jeremyfeinstein.slidingmenu.example.app.WeatherApplication;
import com.jeremyfeinstein.slidingmenu.example.city.City;
import com.jeremyfeinstein.slidingmenu.example.city.WeatherInfo;
import com.jeremyfeinstein.slidingmenu.example.db.CityDB;
import com.jeremyfeinstein.slidingmenu.example.db.UserCityDB;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's cities (usercity) and their weather (userweather). A city and its weather row share
 * one _id, which is how a page, its menu row and its weather find each other.
 */
public class DBHelper {
	public static final String USER_DB_NAME = "usercity.db";
	private static DBHelper mDBHelper;
	private final Context mContext;
	private final SQLiteDatabase db;
	private final CityDB cityDB;

	private DBHelper(Context context) {
		mContext = context;
		db = new UserCityDB(context, USER_DB_NAME).getWritableDatabase();
		cityDB = new CityDB(context, WeatherApplication.PATH);
	}

	/** One helper per application. */
	public static synchronized DBHelper getDBHelper(Context context) {
		Context app = context.getApplicationContext();
		// A new helper is built only when the application context differs; otherwise the single
		// open database is reused.
		if (mDBHelper == null || mDBHelper.mContext != app) {
			mDBHelper = new DBHelper(app);
		}
		return mDBHelper;
	}

	public synchronized List<City> getUserData() {
		List<City> list = new ArrayList<City>();
		// Ordered by _id, the order in which cities were added.
		Cursor cs = db.rawQuery("SELECT * FROM usercity ORDER BY _id", null);
		while (cs.moveToNext()) {
			list.add(CityDB.parseRow(cs));
		}
		cs.close();
		return list;
	}

	/** Returns the city with the id it was stored under. */
	public synchronized City saveUserData(City city) {
		// insert returns -1 on failure; the returned City then carries id -1.
		long id = db.insert("usercity", null, CityDB.getCityContentValues(city));
		City saved = new City(id, city.getProvince(), city.getCity(), city.getNumber(), city.getAllPy(),
				city.getAllFirstPy(), city.getFirstPy(), city.getLoc(), city.getHot(), city.getNormal());
		return saved;
	}

	public synchronized void deleteUserData(WeatherInfo info) {
		db.delete("usercity", "_id=?", new String[]{String.valueOf(info.getId())});
	}

	public synchronized List<WeatherInfo> getWeaData() {
		List<WeatherInfo> list = new ArrayList<WeatherInfo>();
		Cursor cs = db.rawQuery("SELECT * FROM userweather ORDER BY _id", null);
		while (cs.moveToNext()) {
			list.add(CityDB.parseRowInfo(cs));
		}
		cs.close();
		return list;
	}

	/**
	 * Stores a newly fetched weather under the id of the first user city of that name that has no
	 * weather yet.
	 */
	public synchronized WeatherInfo saveWeaInfo(WeatherInfo info) {
		ContentValues values = CityDB.getWeaContentValues(info);
		// Matched by name; with two user cities of one name, the older one without weather wins.
		// Example: ids 3 and 7 both "北京", 3 already has weather, so this row gets _id 7.
		Cursor cs = db.rawQuery("SELECT _id FROM usercity WHERE city=? AND _id NOT IN "
				+ "(SELECT _id FROM userweather) ORDER BY _id LIMIT 1", new String[]{info.getCurCity()});
		// With no match, _id is left out and the database assigns one, tied to no user city.
		if (cs.moveToFirst()) {
			values.put("_id", cs.getLong(0));
		}
		cs.close();
		// A failed insert gives -1, which finds no row, so null is returned.
		return getWeaInfo(db.insert("userweather", null, values));
	}

	public synchronized WeatherInfo updateWeaData(long id, WeatherInfo info) {
		db.update("userweather", CityDB.getWeaContentValues(info), "_id=?", new String[]{String.valueOf(id)});
		// Re-read so the caller gets the stored values; null when no row has that id.
		return getWeaInfo(id);
	}

	public synchronized void deleteWeaData(WeatherInfo info) {
		db.delete("userweather", "_id=?", new String[]{String.valueOf(info.getId())});
	}

	private WeatherInfo getWeaInfo(long id) {
		WeatherInfo info = null;
		Cursor cs = db.rawQuery("SELECT * FROM userweather WHERE _id=?", new String[]{String.valueOf(id)});
		if (cs.moveToFirst()) {
			info = CityDB.parseRowInfo(cs);
		}
		cs.close();
		return info;
	}

	/** Marks id as the current city, the one row with flag 1. */
	public synchronized void updateWeaFlag(long id) {
		ContentValues values = new ContentValues();
		// Clearing every row first keeps at most one flag 1 even if flags were out of step.
		values.put("flag", 0);
		db.update("userweather", values, null, null);
		setWeaFlag(id);
	}

	/** Moves the current-city flag from oldId to id. */
	public synchronized void updateWeaFlag(long id, long oldId) {
		ContentValues values = new ContentValues();
		values.put("flag", 0);
		// Only oldId is cleared, so the single-flag rule holds only if oldId was the flagged row.
		db.update("userweather", values, "_id=?", new String[]{String.valueOf(oldId)});
		setWeaFlag(id);
	}

	private void setWeaFlag(long id) {
		ContentValues values = new ContentValues();
		values.put("flag", 1);
		db.update("userweather", values, "_id=?", new String[]{String.valueOf(id)});
	}

	/** Sets the location flag of a row of city.db's loccity table. */
	public void updateCity(long id, ContentValues values) {
		// Not synchronized: this goes to city.db through its own CityDB, not this helper's db.
		cityDB.updateCity(id, values);
	}
}
