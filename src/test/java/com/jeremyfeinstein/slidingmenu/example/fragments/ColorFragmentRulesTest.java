/*
 * Pins ColorFragment's static text rules: ordering of temperature ranges, extraction of the live
 * reading from a date line, and the PM band that picks a notification icon.
 */
package com.jeremyfeinstein.slidingmenu.example.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jeremyfeinstein.slidingmenu.example.R;

import org.junit.Test;

/** The text rules that every weather fetch runs through. */
public class ColorFragmentRulesTest {
	@Test
	public void rangesAreOrderedLowToHighAndSingleValuesLabelled() {
		// A reversed range comes back low first.
		assertEquals("-2 ~ 8℃", ColorFragment.getTransferTemperature("8 ~ -2℃"));
		assertEquals("低温：20℃", ColorFragment.getTransferTemperature("20℃"));
		assertEquals("高温：21℃", ColorFragment.getTransferTemperature("21℃"));
	}

	@Test
	public void theLiveReadingComesFromTodaysDateOnly() {
		assertEquals("-3", ColorFragment.getCurrentTemperature("周六 12月12日 (实时：-3℃)"));
		// A date with no live part gives null rather than an empty string.
		assertNull(ColorFragment.getCurrentTemperature("周六 12月12日"));
	}

	@Test
	public void pmBandsPickTheirNotificationIcon() {
		// Empty input gives 0, meaning no icon.
		assertEquals(0, ColorFragment.getPmIcon(""));
		// 50 and 51 fall in different bands, and so do 400 and 401.
		assertEquals(R.drawable.notif_level1, ColorFragment.getPmIcon("50"));
		assertEquals(R.drawable.notif_level2, ColorFragment.getPmIcon("51"));
		assertEquals(R.drawable.notif_level6, ColorFragment.getPmIcon("400"));
		assertEquals(R.drawable.notif_level7, ColorFragment.getPmIcon("401"));
	}
}
