package com.baidu.location;

/**
 * Stand-in for the location SDK's options (a device service, not served here). Only the scan span
 * changes what the stand-in client does.
 */
public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

	int scanSpan;

	/**
	 * These three setters are ignored here; the SDK applies them.
	 */
	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	/** A span of 1000 ms or more repeats the fix at that interval; less reports once. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
