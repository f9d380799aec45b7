/*
 * Wraps one SQLite database opened from a given path and reads city rows from the city, hotcity
 * and loccity tables, each ordered by firstpy. Static helpers convert in both directions: parseRow
 * and parseRowInfo turn the cursor's current row into a City or WeatherInfo by column name.
 * getCityContentValues and getWeaContentValues flatten those objects into ContentValues keyed by
 * the same names. Callers must position the cursor on a row before calling the parse helpers; the
 * three list readers do this themselves by iterating with moveToNext.
 */
package com.jeremyfeinstein.slidingmenu.example.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jeremyfeinstein.slidingmenu.example.city.City;
import com.jeremyfeinstein.slidingmenu.example.city.WeatherInfo;

import java.util.ArrayList;
import java.util.List;

public class CityDB {
	public static final String CITY_DB_NAME = "city.db";
	private static final String CITY_TABLE_NAME = "city";
	private static final String HOTCITY_TABLE_NAME = "hotcity";
	/**
	 * A single handle, opened in the constructor and used by every instance method.
	 */
	private SQLiteDatabase db;
	private static final String LOCCITY_TABLE_NAME = "loccity";

	/**
	 * Opens the file at path, creating it if absent, in MODE_PRIVATE with no cursor factory; the
	 * path is used as given.
	 */
	public CityDB(Context context, String path) {
		db = context.openOrCreateDatabase(path, Context.MODE_PRIVATE, null);
	}
	
	/**
	 * Applies values to loccity rows whose _id equals id, bound as a string argument; if no row
	 * matches, nothing changes, and the affected-row count is discarded.
	 */
	public void updateCity(long id, ContentValues values){
		db.update(LOCCITY_TABLE_NAME, values, "_id=?", new String[]{String.valueOf(id)});
		
	}

	@SuppressWarnings("resource")
	public List<City> getAllCity() {
		List<City> list = new ArrayList<City>();
		Cursor cs = db.rawQuery("SELECT * from city order by firstpy", null);
		if (cs != null) {
			while (cs.moveToNext()) {
				City city = parseRow(cs);
				list.add(city);
			}
			// Closing here releases the cursor before the list is returned; the rows are already
			// copied into City objects.
			cs.close();
			return list;
		} else {
			return list;
		}
	}

	@SuppressWarnings("resource")
	public List<City> getHotCity() {
		List<City> list = new ArrayList<City>();
		Cursor cs = db.rawQuery("SELECT * from hotcity order by firstpy", null);
		if (cs != null) {
			while (cs.moveToNext()) {
				City city = parseRow(cs);
				list.add(city);
			}
			cs.close();
			return list;
		} else {
			return list;
		}
	}
	
	@SuppressWarnings("resource")
	public List<City> getLocCity() {
		List<City> list = new ArrayList<City>();
		Cursor cs = db.rawQuery("SELECT * from loccity order by firstpy", null);
		if (cs != null) {
			while (cs.moveToNext()) {
				City city = parseRow(cs);
				list.add(city);
			}
			cs.close();
			return list;
		} else {
			return list;
		}
	}
	

	/**
	 * Reads the cursor's current row by column name, so the query must return all ten listed
	 * columns; it does not move the cursor.
	 */
	public static City parseRow(Cursor cs) {
		String province = cs
				.getString(cs.getColumnIndex("province"));
		String cityName = cs.getString(cs.getColumnIndex("city"));
		String number = cs.getString(cs.getColumnIndex("number"));
		String allPY = cs.getString(cs.getColumnIndex("allpy"));
		String allFirstPY = cs.getString(cs
				.getColumnIndex("allfirstpy"));
		String firstPY = cs.getString(cs.getColumnIndex("firstpy"));
		int id = cs.getInt(cs.getColumnIndex("_id"));
		int loc = cs.getInt(cs.getColumnIndex("loc"));
		int hot = cs.getInt(cs.getColumnIndex("hot"));
		int normal = cs.getInt(cs.getColumnIndex("normal"));
		return new City(id, province, cityName, number, allPY,
				allFirstPY, firstPY, loc, hot, normal);
	}
	
	
	/**
	 * Reads the current row into a WeatherInfo; _id and flag come back via getInt, and the int _id
	 * is widened to the long id parameter.
	 */
	public static WeatherInfo parseRowInfo(Cursor cs) {
		int id = cs.getInt(cs.getColumnIndex("_id"));
		int flag = cs.getInt(cs.getColumnIndex("flag"));
		long refTim = cs.getLong(cs.getColumnIndex("refTim"));
		String curCity = cs
				.getString(cs.getColumnIndex("curCity"));
		String curTmp = cs.getString(cs.getColumnIndex("curTmp"));
		String curTmpRange = cs.getString(cs.getColumnIndex("curTmpRange"));
		String curWeather = cs
				.getString(cs.getColumnIndex("curWeather"));
		String curWind = cs.getString(cs.getColumnIndex("curWind"));
		String curPm = cs.getString(cs
				.getColumnIndex("curPm"));
		String forOneTim = cs
				.getString(cs.getColumnIndex("forOneTim"));
		String forOneWind = cs.getString(cs.getColumnIndex("forOneWind"));
		String forOneTmp = cs.getString(cs.getColumnIndex("forOneTmp"));
		String forOneWea = cs
				.getString(cs.getColumnIndex("forOneWea"));
		String forTwoTim = cs
				.getString(cs.getColumnIndex("forTwoTim"));
		String forTwoWind = cs.getString(cs.getColumnIndex("forTwoWind"));
		String forTwoTmp = cs.getString(cs.getColumnIndex("forTwoTmp"));
		String forTwoWea = cs
				.getString(cs.getColumnIndex("forTwoWea"));
		String forThrTim = cs
				.getString(cs.getColumnIndex("forThrTim"));
		String forThrWind = cs.getString(cs.getColumnIndex("forThrWind"));
		String forThrTmp = cs.getString(cs.getColumnIndex("forThrTmp"));
		String forThrWea = cs
				.getString(cs.getColumnIndex("forThrWea"));
		int loc = cs.getInt(cs.getColumnIndex("loc"));
		int resId = cs.getInt(cs.getColumnIndex("resId"));
		return new WeatherInfo(id, refTim, curCity, curTmp, curTmpRange, 
				curWeather, curWind,curPm, forOneTim, forOneWind, forOneTmp, forOneWea, 
				forTwoTim, forTwoWind, forTwoTmp, forTwoWea, forThrTim, forThrWind, 
				forThrTmp, forThrWea, loc, resId, flag);
	}	

	/**
	 * Omits _id, so the map carries only the nine data columns and leaves the key to the table.
	 */
	public static ContentValues getCityContentValues(City city) {
		ContentValues values = new ContentValues();
		values.put("province", city.getProvince());
		values.put("city", city.getCity());
		values.put("number", city.getNumber());
		values.put("allpy", city.getAllPy());
		values.put("allfirstpy", city.getAllFirstPy());
		values.put("firstpy", city.getFirstPy());
		values.put("loc", city.getLoc());
		values.put("hot", city.getHot());
		values.put("normal", city.getNormal());
		return values;

	}
	
	/**
	 * Puts 21 columns; id and flag are not included, so no insert or update using this map writes
	 * them.
	 */
	public static ContentValues getWeaContentValues(WeatherInfo info) {
		ContentValues values = new ContentValues();
		values.put("refTim", info.getRefTim());
		values.put("curCity", info.getCurCity());
		values.put("curTmp", info.getCurTmp());
		values.put("curTmpRange", info.getCurTmpRange());
		values.put("curWeather", info.getCurWeather());
		values.put("curWind", info.getCurWind());
		values.put("curPm", info.getCurPm());
		values.put("forOneTim", info.getForOneTim());
		values.put("forOneWind", info.getForOneWind());
		values.put("forOneTmp", info.getForOneTmp());
		values.put("forOneWea", info.getForOneWea());
		values.put("forTwoTim", info.getForTwoTim());
		values.put("forTwoWind", info.getForTwoWind());
		values.put("forTwoTmp", info.getForTwoTmp());
		values.put("forTwoWea", info.getForTwoWea());
		values.put("forThrTim", info.getForThrTim());
		values.put("forThrWind", info.getForThrWind());
		values.put("forThrTmp", info.getForThrTmp());
		values.put("forThrWea", info.getForThrWea());
		values.put("loc", info.getLoc());
		values.put("resId", info.getResId());
		return values;

	}
}
