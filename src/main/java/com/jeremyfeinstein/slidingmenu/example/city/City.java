/*
 * Holds one city row as ten fields and carries it between activities as a Parcel: writeToParcel
 * writes the fields in constructor order, and CREATOR reads them back in that same order by
 * passing the reads straight to the constructor.
 */
package com.jeremyfeinstein.slidingmenu.example.city;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One city row of city.db (city, hotcity, loccity) or of the user's usercity table. Parcelable, so
 * it travels in intents as "city", "newCity" and "loc".
 */
public class City implements Parcelable {
	/**
	 * id is the row's _id; DBHelper.saveUserData returns a new City carrying the id its insert
	 * produced.
	 */
	private long id;
	private String province;
	private String city;
	private String number;
	private String allPy;
	private String allFirstPy;
	private String firstPy;
	/**
	 * loc, hot and normal are plain ints; SortAdapter files a city under the location header when
	 * loc is 1 and under the hot header when hot is 1 or more.
	 */
	private int loc;
	private int hot;
	private int normal;

	public City(long id, String province, String city, String number, String allPy,
			String allFirstPy, String firstPy, int loc, int hot, int normal) {
		this.id = id;
		this.province = province;
		this.city = city;
		this.number = number;
		this.allPy = allPy;
		this.allFirstPy = allFirstPy;
		this.firstPy = firstPy;
		this.loc = loc;
		this.hot = hot;
		this.normal = normal;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getNumber() {
		return number;
	}

	public String getAllPy() {
		return allPy;
	}

	public String getAllFirstPy() {
		return allFirstPy;
	}

	public String getFirstPy() {
		return firstPy;
	}

	public int getLoc() {
		return loc;
	}

	public void setLoc(int loc) {
		this.loc = loc;
	}

	public int getHot() {
		return hot;
	}

	public int getNormal() {
		return normal;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcel values carry no names, so this write order must match the read order in
	 * createFromParcel exactly; swapping two writeString calls would silently swap, say, province
	 * and city on the other side.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(number);
		dest.writeString(allPy);
		dest.writeString(allFirstPy);
		dest.writeString(firstPy);
		dest.writeInt(loc);
		dest.writeInt(hot);
		dest.writeInt(normal);
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		@Override
		public City createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so these reads run in the same order as the
			// writes: id, the six strings, then loc, hot and normal.
			return new City(in.readLong(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt(),
					in.readInt());
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};
}
