package com.baidu.location;

/**
 * Stand-in for the location SDK's fix (a device service, not served here): its type, city and
 * district.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final int locType;
	private final String city;
	private final String district;

	public BDLocation(int locType, String city, String district) {
		this.locType = locType;
		this.city = city;
		this.district = district;
	}

	public int getLocType() {
		return locType;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
