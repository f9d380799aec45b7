package com.baidu.location;

/**
 * Stand-in for the location SDK's listener (a device service, not served here): receives each
 * fix that a started LocationClient reports.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
