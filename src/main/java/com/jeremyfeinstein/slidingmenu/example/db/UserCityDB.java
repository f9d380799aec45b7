/*
 * SQLiteOpenHelper that creates two tables, usercity and userweather, the first time the named
 * database is opened; their columns match the names CityDB reads and writes.
 */
package com.jeremyfeinstein.slidingmenu.example.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserCityDB extends SQLiteOpenHelper {
	/**
	 * Schema version the shorter constructors pass to SQLiteOpenHelper; raising it makes the
	 * helper call onUpgrade on an existing file.
	 */
	public static final int VERSION = 1;

	public UserCityDB(Context context, String name) {
		this(context, name, VERSION);
	}

	public UserCityDB(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public UserCityDB(Context context, String name, SQLiteDatabase.CursorFactory facotry,
			int version) {
		super(context, name, facotry, version);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file has no schema yet; _id autoincrements, and loc, hot and
		// normal default to 0.
		db.execSQL("CREATE TABLE usercity(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "province TEXT,"
				+ "city TEXT,"
				+ "number TEXT,"
				+ "allpy TEXT,"
				+ "allfirstpy TEXT,"
				+ "firstpy TEXT,"
				+ "loc INT DEFAULT 0,"
				+ "hot INT DEFAULT 0," 
				+ "normal INT DEFAULT 0)");
		
		db.execSQL("CREATE TABLE userweather(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "refTim long,"
				+ "curCity TEXT,"
				+ "curTmp TEXT,"
				+ "curTmpRange TEXT,"
				+ "curWeather TEXT,"
				+ "curWind TEXT,"
				+ "curPm TEXT,"
				+ "forOneTim TEXT,"
				+ "forOneWind TEXT,"
				+ "forOneTmp TEXT,"
				+ "forOneWea TEXT,"
				+ "forTwoTim TEXT,"
				+ "forTwoWind TEXT,"
				+ "forTwoTmp TEXT,"
				+ "forTwoWea TEXT,"
				+ "forThrTim TEXT,"
				+ "forThrWind TEXT,"
				+ "forThrTmp TEXT,"
				+ "forThrWea TEXT,"
				+ "loc INT,"
				+ "resId INT,"
				+ "flag INT DEFAULT 0)");
	}

	/**
	 * Only prints a message, so an upgrade keeps the existing tables and rows unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("update a database");
	}
}
